package com.solsato.common.network

/**
 * Exception for a non-2xx HTTP response.
 *
 * Carries the status [code] and the response [errorBody] so callers can surface the
 * backend's failure reason.
 */
class HttpErrorException(
    message: String,
    val code: Int,
    val errorBody: String? = null,
) : Exception(message)
