/*
 * Checks that DeviceFingerprint.collect returns the same fixed key set every time, a stable
 * install id, and empty strings for fields that need a Context.
 */
package com.solsato.common.integrity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceFingerprintTest {
    @Test
    fun collectsEveryKeyAndKeepsTheInstallId() {
        val context = RuntimeEnvironment.getApplication()
        val first = DeviceFingerprint.collect(context)
        // Thirteen keys, which are present whether or not a context is given.
        assertEquals(setOf("fp_brand", "fp_board", "fp_hardware", "fp_product", "fp_build_fp", "fp_security_patch",
            "fp_abis", "fp_screen_px", "fp_screen_dpi", "fp_timezone", "fp_locale", "fp_sensor_sig", "fp_install_id"),
            first.keys)
        assertTrue(first["fp_screen_px"]!!.matches(Regex("\\d+x\\d+")))
        assertTrue(first["fp_install_id"]!!.isNotEmpty())
        // A second collect returns the same install id.
        assertEquals(first["fp_install_id"], DeviceFingerprint.collect(context)["fp_install_id"])

        // With a null context the keys remain, but the context-based values are empty strings.
        val noContext = DeviceFingerprint.collect(null)
        assertEquals("", noContext["fp_screen_px"])
        assertEquals("", noContext["fp_install_id"])
    }
}
