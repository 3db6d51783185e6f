/*
 * Checks the dp and sp extensions and SizeHelperImpl on a 420dpi screen, where density is 2.625.
 */
package com.solsato.common

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h600dp-420dpi")
class ScreenTest {
    @Test
    fun dpAndSpFollowTheDensity() {
        // 10 × 2.625 = 26.25, which the Int form cuts to 26.
        assertEquals(26, 10.dp)
        assertEquals(26.25f, 10.dpF, 0f)
        assertEquals(26.25f, 10f.dp, 0f)
        // sp divides by the density here: 10 / 2.625 ≈ 3.8 gives 3, 10.5 / 2.625 = 4 and 21 /
        // 2.625 = 8.
        assertEquals(3, 10.sp)
        assertEquals(4f, 10.5f.sp, 0f)
        assertEquals(8f, 21.spF, 0f)
    }

    @Test
    fun sizeHelperReportsTheScreen() {
        val sizeHelper = SizeHelperImpl(RuntimeEnvironment.getApplication())
        // These are pixels: 400dp × 2.625 = 1050 and 600dp × 2.625 = 1575.
        assertEquals(1050, sizeHelper.width)
        assertEquals(1575, sizeHelper.height)
    }
}
