package com.solsato.common.extension

import com.solsato.common.network.HttpErrorException
import retrofit2.Call

/**
 * Retrofit [Call] → [Result] helper. A non-successful response or an empty body
 * becomes a failure carrying an [HttpErrorException].
 */
fun <T> Call<T>.executeCall(): Result<T> {
    return try {
        val response = execute()
        val body = response.body()
        // A successful response with a null body is also treated as a failure.
        if (response.isSuccessful && body != null) {
            Result.success(body)
        } else {
            // Throwing inside the try routes this through the catch, so it becomes the returned
            // failure.
            throw HttpErrorException(
                message = response.message(),
                code = response.code(),
                errorBody = response.errorBody()?.string()
            )
        }
    } catch (t: Throwable) {
        Result.failure(t)
    }
}
