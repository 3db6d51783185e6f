package com.solsato.common.event

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class AuthmeEventPoolTest {
    @Test
    fun failedUploadKeepsEventsAndSuccessClearsThem() = runBlocking {
        val server = MockWebServer()
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("\"ok\""))
        server.start()
        val pool = AuthmeEventPool()
        pool.create(Retrofit.Builder().baseUrl(server.url("/"))
            .addConverterFactory(GsonConverterFactory.create()).build())
        pool.addEvent(AuthmeEventTrackManager.createPingEvent("s1", "t1", "c1"))

        pool.sendEvents()
        assertEquals(1, pool.getEventList().size)
        pool.sendEvents()
        assertFalse(pool.hasEvents())

        server.takeRequest()
        val request = server.takeRequest()
        server.shutdown()
        assertEquals("POST /api/event-logging/v1/log/ekyc-sdk HTTP/1.1", request.requestLine)
        val log = JSONObject(request.body.readUtf8()).getJSONArray("logs").getJSONObject(0)
        val message = log.getJSONObject("message")
        assertEquals("PING", message.getString("eventType"))
        assertEquals("Android", message.getString("platform"))
        assertTrue(log.getString("createTime").isNotEmpty())
    }
}
