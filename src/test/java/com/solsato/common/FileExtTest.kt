/*
 * Checks that copyModelFile copies a named asset from src/test/assets into cacheDir under the same
 * name and returns its path.
 */
package com.solsato.common

import java.io.File
import java.io.FileNotFoundException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileExtTest {
    @Test
    fun copiesAnAssetIntoCacheDir() {
        val context = RuntimeEnvironment.getApplication()
        val path = context.copyModelFile("model.tflite")
        assertEquals(File(context.cacheDir, "model.tflite").path, path)
        // Comparing the bytes shows that the whole file was copied, not just created.
        assertArrayEquals(File("src/test/assets/model.tflite").readBytes(), File(path).readBytes())
        // A missing asset raises FileNotFoundException instead of returning a path.
        assertThrows(FileNotFoundException::class.java) { context.copyModelFile("missing.tflite") }
    }
}
