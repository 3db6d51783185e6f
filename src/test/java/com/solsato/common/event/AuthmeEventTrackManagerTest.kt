/*
 * Drives the shared AuthmeEventTrackManager through a token, a session, device info and the
 * current feature, event and view. Then it checks what each track call puts into the manager's
 * private pool. The tenant and customer ids come from the token payload.
 */
package com.solsato.common.event

import com.solsato.common.AuthmeEventTracker.Action
import com.solsato.common.AuthmeEventTracker.Description
import com.solsato.common.AuthmeEventTracker.Event
import com.solsato.common.AuthmeEventTracker.Feature
import com.solsato.common.AuthmeEventTracker.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthmeEventTrackManagerTest {
    /**
     * eventPool is a static field, so get(null) reads it without an instance. Reflection lets the
     * test clear and inspect the pool.
     */
    private val pool = AuthmeEventTrackManager::class.java.getDeclaredField("eventPool")
        .apply { isAccessible = true }.get(null) as AuthmeEventPool

    @Test
    fun trackedEventsCarryTokenSessionDeviceAndDurations() {
        val manager = AuthmeEventTrackManager
        // Payload {"scope":["openid","cust~~~???>>>"],"client_tenant":"ten??>"}: base64url, unpadded.
        manager.refreshToken("h.eyJzY29wZSI6WyJvcGVuaWQiLCJjdXN0fn5-Pz8_Pj4-Il0sImNsaWVudF90ZW5hbnQiOiJ0ZW4_Pz4ifQ.s")
        manager.startSession("session-1")
        manager.setInfo(getDeviceInfo(), getSystemInfo())
        manager.setCurrentFeature(Feature.OCR)
        manager.setCurrentEvent(Event.TWID)
        manager.setCurrentView(View.Info)
        // Clearing here leaves only the four events from the track calls below.
        pool.clearPool()

        manager.trackView(View.Start)
        manager.trackAction(Action.Show)
        manager.trackAction(Action.Confirm, duration = 5)
        manager.trackDescription(Description.Blur)

        val events = pool.getEventList().map { it.message }
        // trackView names the given view with a null action but leaves the current view at Info.
        // Show adds no action segment, Confirm adds one, and a description ends in null.
        assertEquals(listOf("OCR:TWID:Start:null", "OCR:TWID:Info", "OCR:TWID:Info:Confirm", "OCR:TWID:Info:null"),
            events.map { it.eventType })
        events.forEach {
            // The tenant comes from client_tenant, and the customer is the scope entry that is not
            // openid. The payload uses the base64url characters '-' and '_'.
            assertEquals("ten??>", it.tenantId)
            assertEquals("cust~~~???>>>", it.customerId)
            assertEquals("session-1", it.sessionId)
            assertEquals(getDeviceInfo(), it.deviceInfo)
            assertEquals(getSystemInfo(), it.systemInfo)
            assertEquals("Android", it.platform)
        }
        // Only an explicit duration is set for actions. The description event gets a duration
        // computed by the manager, which stays under a minute in this run.
        assertNull(events[0].duration)
        assertNull(events[1].duration)
        assertEquals(5L, events[2].duration)
        assertEquals("Blur", events[3].description)
        assertTrue(events[3].duration!! in 0L..60_000L)

        // A token with no dot-separated segments makes refreshToken throw.
        assertThrows(Exception::class.java) { manager.refreshToken("one-segment") }
    }
}
