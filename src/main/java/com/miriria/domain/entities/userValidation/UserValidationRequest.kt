/*
 * Body of the key-validation request (POST v1/sdk/validate).
 */
package com.miriria.domain.entities.userValidation

data class UserValidationRequest(
    val signature: String,
    val os: String,
    val device: String,
    val timestamp: String,
    val imei: String,
    val apiKey: String
)
