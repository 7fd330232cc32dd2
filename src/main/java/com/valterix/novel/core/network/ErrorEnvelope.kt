/*
 * Decodes the error body; each level is nullable, so a body missing error, code or message still
 * decodes.
 */
package com.valterix.novel.core.network

import kotlinx.serialization.Serializable

/** The backend's error body: `{"error":{"code":"<WIRE>","message":"..."}}`. */
@Serializable
data class ErrorEnvelope(val error: ErrorBody? = null) {
    @Serializable
    data class ErrorBody(val code: String? = null, val message: String? = null)
}
