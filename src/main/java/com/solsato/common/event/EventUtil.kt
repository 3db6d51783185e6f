/*
 * Builds readable device and OS strings from android.os.Build; getSystemInfo, for example, yields
 * "Android 14 (API 34)".
 */
package com.solsato.common.event

import android.os.Build

fun getDeviceInfo(): String {
  return "${Build.BRAND} ${Build.MODEL} (${Build.MANUFACTURER})"
}

fun getSystemInfo(): String {
  return "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
}
