/*
 * Builds a flat string map of device traits for integrity metadata: build properties, display
 * size, timezone, locale, a hashed sensor list and a per-install random id. Only collect is
 * public; it calls sensorSignature and installId, and each of those returns an empty string on
 * failure. Any other failure makes the whole map empty. A null context leaves the screen, sensor
 * and install-id values empty.
 */
package com.solsato.common.integrity

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Best-effort device fingerprint: build/hardware props, sensor signature, install id.
 * All values are best-effort and may be empty on failure.
 */
object DeviceFingerprint {

    private const val PREFS = "authme_sdk_device"
    private const val KEY_INSTALL_ID = "install_id"

    /** Gathers fingerprint + sensor signature into a single metadata map. */
    fun collect(context: Context?): Map<String, String> = runCatching {
        val metrics = context?.resources?.displayMetrics

        buildMap {
            put("fp_brand", Build.BRAND.orEmpty())
            put("fp_board", Build.BOARD.orEmpty())
            put("fp_hardware", Build.HARDWARE.orEmpty())
            put("fp_product", Build.PRODUCT.orEmpty())
            put("fp_build_fp", Build.FINGERPRINT.orEmpty())
            put("fp_security_patch", Build.VERSION.SECURITY_PATCH.orEmpty())
            put("fp_abis", Build.SUPPORTED_ABIS?.joinToString(",").orEmpty())
            // Formats as width x height in pixels, for example "1080x2400".
            put(
                "fp_screen_px",
                if (metrics != null) "${metrics.widthPixels}x${metrics.heightPixels}" else ""
            )
            put("fp_screen_dpi", metrics?.densityDpi?.toString().orEmpty())
            put(
                "fp_timezone",
                runCatching { TimeZone.getDefault().id }.getOrDefault("")
            )
            put(
                "fp_locale",
                runCatching { Locale.getDefault().toLanguageTag() }.getOrDefault("")
            )
            put("fp_sensor_sig", sensorSignature(context))
            put("fp_install_id", installId(context))
        }
    }.getOrDefault(emptyMap())

    /**
     * Builds a compact, deterministic signature of the sensors list (type+vendor+name),
     * hashed to a hex string.
     */
    private fun sensorSignature(context: Context?): String = runCatching {
        val sensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            ?: return@runCatching ""
        // Sorting keeps the hash independent of the order in which sensors are listed.
        val parts = sensorManager.getSensorList(Sensor.TYPE_ALL)
            .map { "${it.type}:${it.vendor}:${it.name}" }
            .sorted()
            .joinToString("|")
        // String.hashCode is 32-bit, so the result has at most 8 hex digits, and a negative hash
        // prints as its two's complement (-1 gives "ffffffff").
        Integer.toHexString(parts.hashCode())
    }.getOrDefault("")

    /** Stable per-install identifier stored in SharedPreferences. */
    private fun installId(context: Context?): String = runCatching {
        if (context == null) return@runCatching ""
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Only the first call generates and stores an id, so later calls return the same value
        // until the app's data is cleared.
        prefs.getString(KEY_INSTALL_ID, null) ?: run {
            val generated = UUID.randomUUID().toString()
            // apply writes asynchronously, but the generated value is returned at once either way.
            prefs.edit().putString(KEY_INSTALL_ID, generated).apply()
            generated
        }
    }.getOrDefault("")
}
