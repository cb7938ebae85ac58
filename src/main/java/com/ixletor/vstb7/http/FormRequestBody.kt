package com.ixletor.vstb7.http

/**
 * A body of an HTTP request which is a collection of key-value form fields
 */
public interface FormRequestBody {
    /**
     * total number of form fields in this body
     */
    public val count: Int

    /**
     * @return the name and value of the form field at [index]
     */
    public fun formFieldEntryAt(index: Int): Pair<String, String>

    /**
     * @return whether the [FormRequestBody] field at the [index] is already URL encoded or not
     */
    public fun isFormFieldEncoded(index: Int): Boolean
}
