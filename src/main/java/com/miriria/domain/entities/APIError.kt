/*
 * The social backend's error answer: its status code and message.
 */
package com.miriria.domain.entities

data class APIError(val statusCode: Int, val statusMessage: String?)
