/*
 * Flattens a Rect into an array ordered left, top, right, bottom.
 */
package com.solsato.common

import android.graphics.Rect

fun Rect.toIntArray(): IntArray = intArrayOf(left, top, right, bottom)
