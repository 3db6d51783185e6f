/*
 * Checks executeCall against three queued responses, each used by one call in turn. A 2xx with a
 * body gives success, and a non-2xx or an empty 2xx gives an HttpErrorException with the code and
 * the raw error text.
 */
package com.solsato.common.extension

import com.solsato.common.network.HttpErrorException
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
class CallExtTest {
    interface Api {
        @GET("/status")
        fun status(): Call<String>
    }

    @Test
    fun bodyOnSuccessAndHttpErrorOtherwise() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("\"up\""))
        // The error body is read as plain text, not through Gson, so non-JSON text comes back as
        // is.
        server.enqueue(MockResponse().setResponseCode(404).setBody("no such status"))
        // A 204 has no body, so body() is null even though the response succeeded, which makes it
        // a failure.
        server.enqueue(MockResponse().setResponseCode(204))
        server.start()
        val api = Retrofit.Builder().baseUrl(server.url("/"))
            .addConverterFactory(GsonConverterFactory.create()).build().create(Api::class.java)

        // Gson decodes the JSON string body into up.
        assertEquals("up", api.status().executeCall().getOrThrow())
        val notFound = api.status().executeCall().exceptionOrNull() as HttpErrorException
        assertEquals(404, notFound.code)
        assertEquals("no such status", notFound.errorBody)
        assertEquals(204, (api.status().executeCall().exceptionOrNull() as HttpErrorException).code)
        server.shutdown()
    }
}
