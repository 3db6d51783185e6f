/*
 * Checks that a failed upload keeps every queued event, while a successful one removes only the
 * events it sent. Also checks the endpoint, the log JSON shape and that both timestamps are
 * current UTC.
 */
package com.solsato.common.event

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class AuthmeEventPoolTest {
    // Arabic digits and the Asia/Taipei zone that pom.xml gives the tests must not reach the times.
    @Test
    @Config(qualifiers = "ar")
    fun failedUploadKeepsEventsAndSuccessClearsOnlySentOnes() = runBlocking {
        // The pool exists before the dispatcher so that the dispatcher can add to it while a
        // request is in flight.
        val pool = AuthmeEventPool()
        val server = MockWebServer()
        var calls = 0
        server.setDispatcher(object : Dispatcher() {
            // Post-increment makes the first request see 0 and get a 500. Every later request
            // succeeds.
            override fun dispatch(request: RecordedRequest) = if (calls++ == 0) {
                MockResponse().setResponseCode(500)
            } else {
                // The s2 event is added after the request body was built, so the success must not
                // remove it.
                pool.addEvent(AuthmeEventTrackManager.createPingEvent("s2", "t1", "c1"))
                MockResponse().setBody("\"ok\"")
            }
        })
        server.start()
        pool.create(Retrofit.Builder().baseUrl(server.url("/"))
            .addConverterFactory(GsonConverterFactory.create()).build())
        pool.addEvent(AuthmeEventTrackManager.createPingEvent("s1", "t1", "c1"))

        pool.sendEvents()
        // After the 500, the s1 event is still queued.
        assertEquals(1, pool.getEventList().size)
        pool.sendEvents()
        assertEquals(listOf("s2"), pool.getEventList().map { it.message.sessionId })

        // Drops the failed request. The second request is the successful one carrying s1.
        server.takeRequest()
        val request = server.takeRequest()
        server.shutdown()
        assertEquals("POST /api/event-logging/v1/log/ekyc-sdk HTTP/1.1", request.requestLine)
        val log = JSONObject(request.body.readUtf8()).getJSONArray("logs").getJSONObject(0)
        val message = log.getJSONObject("message")
        assertEquals("PING", message.getString("eventType"))
        assertEquals("Android", message.getString("platform"))
        // The pattern ends in a literal Z and the parser is fixed to UTC, so a time written in
        // Taipei local time would be eight hours off and fail the 60-second window.
        val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        listOf(log.getString("createTime"), message.getString("userTime")).forEach {
            assertTrue(it, Math.abs(System.currentTimeMillis() - utc.parse(it)!!.time) < 60_000)
        }
    }
}
