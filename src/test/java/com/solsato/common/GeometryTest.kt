/*
 * Checks the Rect, RectF, Point and Size helpers against hand-worked coordinates.
 */
package com.solsato.common

import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeometryTest {
    @Test
    fun squaresResizesAndConversions() {
        // A 100x80 rect becomes a 110x110 square kept on its centre (50,40): 50±55 and 40±55.
        assertEquals(Rect(-5, -15, 105, 95), Rect(0, 0, 100, 80).faceRect())
        val face = Rect(150, 170, 250, 230)
        // The 100x60 face is centred at (200,200) and here becomes a 130-wide square, 200±65,
        // which fits inside 400x400.
        assertEquals(Rect(135, 135, 265, 265), face.boundingSquare(400f, 400f))
        // With a bound of 260, the square's right edge at 265 falls outside, so the result is
        // null.
        assertNull(face.boundingSquare(260f, 400f))

        // resize keeps the centre (50,50) and applies the new size, giving 50±25 by 50±20.
        assertEquals(Rect(25, 30, 75, 70), Rect(0, 0, 100, 100).resize(Size(50, 40)))
        assertEquals(RectF(25f, 30f, 75f, 70f), RectF(0f, 0f, 100f, 100f).resize(Size(50, 40)))
        // Coordinates are truncated toward zero, so -2.7 becomes -2, not -3.
        assertEquals(Rect(1, -2, 3, 4), RectF(1.9f, -2.7f, 3.5f, 4.99f).toRect())
        assertArrayEquals(intArrayOf(1, 2, 3, 4), Rect(1, 2, 3, 4).toIntArray())
        // Both distances are the hypotenuse of a 3-4-5 triangle.
        assertEquals(5.0, Point(1, 1).distance(Point(4, 5)), 0.0)
        assertEquals(5.0, PointF(1f, 1f).distance(PointF(4f, 5f)), 1e-6)
    }
}
