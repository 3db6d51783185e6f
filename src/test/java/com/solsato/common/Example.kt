/*
 * Runs the module's main entry points once under Robolectric and prints their results instead of
 * asserting on them. The order matters. The public key is set before encrypting. Device info is
 * set before events are built. The pool is bound to Retrofit before sendEvents. Upload and frame
 * statistics are recorded before finishFlow prints their summaries.
 */
package com.solsato.common

import com.solsato.common.event.AuthmeEventPool
import com.solsato.common.event.AuthmeEventTrackManager
import com.solsato.common.event.getDeviceInfo
import com.solsato.common.event.getSystemInfo
import com.solsato.common.integrity.DeviceFingerprint
import com.solsato.common.stats.AuthmeUploadStats
import com.solsato.common.stats.AuthmeUploadStats.Category
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Example: the module used as another module of the SDK uses it, run under Robolectric with
 * `mvn -B test -Dtest=Example`. MockWebServer stands in for the event-logging server.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() = runBlocking {
        // Sends Log output, including the statistics lines, to the console.
        ShadowLog.stream = System.out

        val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        AuthMeCrypt.setPubKey("-----BEGIN PUBLIC KEY-----\n" +
            Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(keyPair.public.encoded) +
            "\n-----END PUBLIC KEY-----")
        println("Encrypted body: " + AuthMeCrypt().encrypt("""{"name":"demo","idNumber":"A123456789"}"""))

        val server = MockWebServer()
        // Only one response is queued, because sendEvents posts all the queued events in one
        // request. The body is a JSON string so the Gson converter can parse it.
        server.enqueue(MockResponse().setBody("\"ok\""))
        server.start()
        // Events created after this call carry this device and system info.
        AuthmeEventTrackManager.setInfo(getDeviceInfo(), getSystemInfo())
        val pool = AuthmeEventPool()
        // The pool posts to whatever base URL this Retrofit instance has, here the mock server.
        pool.create(Retrofit.Builder().baseUrl(server.url("/"))
            .addConverterFactory(GsonConverterFactory.create()).build())
        pool.addEvent(AuthmeEventTrackManager.createPingEvent("session-1", "tenant-1", "customer-1"))
        pool.addEvent(AuthmeEventTrackManager.create(UUID.randomUUID(), "session-1", "tenant-1", "customer-1",
            "OCR:TWID:Start:BtnStart", System.currentTimeMillis(), null, null, null))
        pool.sendEvents()
        // sendEvents has already returned inside runBlocking, so the single request is already
        // recorded when this runs.
        val request = server.takeRequest()
        println("Server received: ${request.requestLine}\n${request.body.readUtf8()}")
        server.shutdown()

        // The same flag value makes different categories estimate different sizes (see
        // estimateUpload in AuthmeUploadStatsTest), so these lines show each bump variant once.
        AuthmeUploadStats.bumpBytes(Category.LIVENESS_FRAME, 45_000, false)
        AuthmeUploadStats.bumpBase64(Category.OCR_IMAGE_BASE64, "QUJDREVGR0hJSktM", true)
        AuthmeUploadStats.bumpJson(Category.LIVENESS_META, """{"result":"pass"}""", true)
        AuthmeUploadStats.frame(AuthmeUploadStats.ENGINE_LIVENESS, 31.5)
        AuthmeUploadStats.frame(AuthmeUploadStats.ENGINE_CARD_OCR, 55.0)
        // Prints the upload and frame summaries for the flow and starts the totals over.
        AuthmeUploadStats.finishFlow("活體")

        // With a real application context, every fingerprint field can be filled.
        println("Device fingerprint: " + DeviceFingerprint.collect(RuntimeEnvironment.getApplication()))
    }
}
