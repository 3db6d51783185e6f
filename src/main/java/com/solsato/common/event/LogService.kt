/*
 * A Retrofit endpoint that posts a batch of logs to a fixed path, and its Call is sent only when
 * it is executed or enqueued.
 */
package com.solsato.common.event

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface LogService {
  @POST("/api/event-logging/v1/log/ekyc-sdk")
  fun sendLogs(
    @Body logs: AuthmeRequestBody
  ): Call<String>
}
