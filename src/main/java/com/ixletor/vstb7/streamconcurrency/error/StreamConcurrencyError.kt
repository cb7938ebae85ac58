package com.ixletor.vstb7.streamconcurrency.error

/**
 *  This ErrorCodes represent the stream concurrency service's error code
 *  @property MAX_LIMIT_REACHED Indicates that max stream limit is reached.
 *  @property ITEM_NOT_FOUND Indicates that the item/resource that has been searched is not found
 *  @property UNKNOWN_ERROR Indicates that error is unknown. See the full error message for the information.
 *
 */
public enum class StreamConcurrencyError{
    /**
     * Declaration order sets each constant's ordinal, so reordering changes ordinal() values.
     */
    UNKNOWN_ERROR,
    ITEM_NOT_FOUND,
    MAX_LIMIT_REACHED
}
