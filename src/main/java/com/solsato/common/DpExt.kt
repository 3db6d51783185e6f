/*
 * Converts with the system display metrics rather than any Context's. dp multiplies by density and
 * sp divides by scaledDensity. Int results are truncated: 3.dp at density 2.625 is 7.875, giving
 * 7.
 */
package com.solsato.common

import android.content.res.Resources

val Int.dp: Int
    get() = dpF.toInt()

val Float.dp: Float
    get() = (this * Resources.getSystem().displayMetrics.density)

val Int.dpF: Float
    get() = (this * Resources.getSystem().displayMetrics.density)

val Float.sp: Float
    get() = (this / Resources.getSystem().displayMetrics.scaledDensity)

val Int.sp: Int
    get() = (this / Resources.getSystem().displayMetrics.scaledDensity).toInt()

val Int.spF: Float
    get() = (this / Resources.getSystem().displayMetrics.scaledDensity)
