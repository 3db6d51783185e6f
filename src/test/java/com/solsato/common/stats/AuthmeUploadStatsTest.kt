/*
 * Checks the logging, estimates, formatting and summaries of the shared AuthmeUploadStats object.
 * Sizes are counted in units of 1000. Each test starts from a reset so totals and the start header
 * do not carry over.
 */
package com.solsato.common.stats

import com.solsato.common.stats.AuthmeUploadStats.Category
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AuthmeUploadStatsTest {
    @Before
    fun setUp() = AuthmeUploadStats.reset()

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun bumpsPrintHeaderOnceAndALineEachAndFinishFlowPrintsSummaries() {
        AuthmeUploadStats.bumpBytes(Category.OCR_IMAGE_BASE64, 3000, true)
        AuthmeUploadStats.bumpBytes(Category.OCR_IMAGE_BASE64, 3000, false)
        AuthmeUploadStats.frame(AuthmeUploadStats.ENGINE_CARD_OCR, 20.0)
        val lines = logs("AuthmeUploadStats")
        assertEquals(6, lines.size)
        assertEquals(1, lines.count { "上傳量測開始" in it })
        // With true, 3000 bytes are estimated at 3000 × 4/3 × 4/3 ≈ 5333 bytes, shown as 5.3 KB
        // and 78% larger.
        assertEquals("[AuthmeUploadStats] 證件OCR-正反面結果圖｜這筆: 圖檔 3.0 KB、實際上傳約 5.3 KB（base64+加密封裝，比圖檔大約 78%）" +
            "｜累計: 1 筆、圖檔共 3.0 KB、實際上傳共約 5.3 KB", lines[4])
        // The false bump adds 3000 × 4/3 = 4000, so the running total is 9333, shown as 9.3 KB.
        assertTrue(lines[5].endsWith("｜累計: 2 筆、圖檔共 6.0 KB、實際上傳共約 9.3 KB"))

        // Logs the upload total and the frame summary under separate tags, then clears both, so
        // the next summary finds no uploads.
        AuthmeUploadStats.finishFlow("證件")
        assertTrue(logs("AuthmeUploadStats").last().contains("── 合計: 2 筆、圖檔共 6.0 KB、實際上傳共約 9.3 KB ──"))
        assertTrue(logs("AuthmeFrameStats").single().contains("證件OCR: 1 幀、平均 20.0 ms"))
        assertEquals("[AuthmeUploadStats] ═══ 下一流程結束，本次上傳總結 ═══(這段期間沒有任何上傳)",
            AuthmeUploadStats.summary("下一"))
    }

    @Test
    fun sizeRules() {
        // Traced cases: JSON with null stays 300 and true gives 300 × 4/3 = 400. A liveness frame
        // with null reports 4000 as an unknown path and true gives 4000 × 4/3 ≈ 5333. With false,
        // multipart returns the first size and full-frame anti-fraud returns the second.
        assertEquals(Pair(300L, "JSON"), AuthmeUploadStats.estimateUpload(Category.LIVENESS_META, 300, 300, null))
        assertEquals(400L, AuthmeUploadStats.estimateUpload(Category.LIVENESS_META, 300, 300, true).first)
        assertEquals(Pair(4000L, "未知路徑"), AuthmeUploadStats.estimateUpload(Category.LIVENESS_FRAME, 3000, 4000, null))
        assertEquals(5333L, AuthmeUploadStats.estimateUpload(Category.LIVENESS_FRAME, 3000, 4000, true).first)
        assertEquals(3000L, AuthmeUploadStats.estimateUpload(Category.OCR_IMAGE_MULTIPART, 3000, 4000, false).first)
        assertEquals(4000L, AuthmeUploadStats.estimateUpload(Category.ANTIFRAUD_FULLFRAME, 3000, 4000, false).first)

        // Whitespace is stripped, then four characters count as three bytes less each = pad: 8 → 6
        // − 1 = 5, and 8 → 6 − 2 = 4.
        assertEquals(Pair(5L, 8L), AuthmeUploadStats.sizesFromBase64("QUJDREU="))
        assertEquals(Pair(4L, 8L), AuthmeUploadStats.sizesFromBase64("QUJD\r\nRA==\n"))

        // Sizes under 1000 show as B, thousands as KB with one decimal, and millions as MB with
        // two decimals.
        assertEquals("999 B", AuthmeUploadStats.formatSize(999))
        assertEquals("1.5 KB", AuthmeUploadStats.formatSize(1_500))
        assertEquals("1.50 MB", AuthmeUploadStats.formatSize(1_500_000))

        AuthmeUploadStats.frame(AuthmeUploadStats.ENGINE_LIVENESS, 10.0)
        AuthmeUploadStats.frame(AuthmeUploadStats.ENGINE_LIVENESS, 30.0)
        AuthmeUploadStats.frame(AuthmeUploadStats.ENGINE_MRZ, 5.0)
        // Lists count, average, min and max per engine, then the average over all frames: (10 + 30
        // + 5) / 3 = 15.
        assertEquals("[AuthmeFrameStats] ═══ 護照流程結束，畫面處理時間總結 ═══\n" +
            "  活體: 2 幀、平均 20.0 ms、最快 10.0 ms、最慢 30.0 ms\n" +
            "  護照MRZ: 1 幀、平均 5.0 ms、最快 5.0 ms、最慢 5.0 ms\n" +
            "  ── 全部: 3 幀、總平均 15.0 ms ──", AuthmeUploadStats.frameSummary("護照"))
    }
}
