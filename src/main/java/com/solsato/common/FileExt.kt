/*
 * Copies a bundled asset into the cache directory under the same name, overwriting any existing
 * file, and returns the copy's path; use closes both streams.
 */
package com.solsato.common

import android.content.Context

import java.io.File
import java.io.FileOutputStream

fun Context.copyModelFile(filename: String): String {
    assets.open(filename).use { input ->
        val outputFile = File("$cacheDir/$filename")
        FileOutputStream(outputFile).use { output ->
            input.copyTo(output)
        }
        return outputFile.path
    }
}
