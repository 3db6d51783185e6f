package com.solsato.common.stats

import android.util.Log
import java.util.Locale

/**
 * 上傳量測試計數器。
 *
 * 累計每次上傳的「圖檔」與「實際上傳估算」大小，流程結束由 [summary] 產生總結：
 *     [AuthmeUploadStats] ═══ XX流程結束，本次上傳總結 ═══
 *       [類型A]: n 筆、圖檔共 X.XX MB、實際上傳共約 Y.YY MB
 *       [類型B]: ...
 *       ── 合計: N 筆、圖檔共 X.XX MB、實際上傳共約 Y.YY MB ──
 *
 * 「圖檔」= 該類型上傳圖片的 JPEG 位元組。
 *
 * 「實際上傳」：base64 結構 +33%；再包加密則再 +33%（共約 +78%）。
 *
 * threading：所有累計資料的存取都在 lock 內。
 * lifecycle：bump 不會自動呼叫 reset／finishFlow。
 */
object AuthmeUploadStats {

    private const val TAG = "AuthmeUploadStats"
    private const val FRAME_TAG = "AuthmeFrameStats"
    private const val P = "[$TAG] "
    private const val FP = "[$FRAME_TAG] "

    // 引擎名（frame(engine) 用）
    const val ENGINE_LIVENESS = "活體"
    const val ENGINE_CARD_OCR = "證件OCR"
    const val ENGINE_ANTIFRAUD = "防偽"
    const val ENGINE_MRZ = "護照MRZ"

    enum class Category(val key: String, val displayName: String, val isImage: Boolean) {
        LIVENESS_FRAME("liveness_frame", "活體辨識-臉部影像", true),
        LIVENESS_META("liveness_meta", "活體辨識-結果報告JSON(非影像)", false),
        OCR_IMAGE_MULTIPART("ocr_image_multipart", "證件OCR-辨識大圖", true),
        OCR_IMAGE_BASE64("ocr_image_base64", "證件OCR-正反面結果圖", true),
        ANTIFRAUD_FULLFRAME("antifraud_fullframe", "證件掃描-過程側錄影格(防偽/OCR)", true),
    }

    class Bucket {
        var count = 0
        var imageBytes = 0L   // 圖檔（輸入 JPEG，壓縮後）
        var uploadBytes = 0L  // 實際上傳估算（含 base64/加密膨脹）
        fun clear() {
            count = 0
            imageBytes = 0; uploadBytes = 0
        }
    }

    private val lock = Any()
    private val buckets = HashMap<Category, Bucket>()
    private val total = Bucket()
    private var headerPrinted = false

    private fun printHeader() {
        Log.i(TAG, "$P─── 上傳量測開始（每上傳一筆印一行，流程結束印總結）───")
        Log.i(TAG, "$P「圖檔」  = 手機端壓縮完的 JPEG 大小，也是後端解開 base64/解密後實際存下的圖片大小")
        Log.i(TAG, "$P「實際上傳」= 這一筆請求 HTTP body 的估計大小；圖轉 base64 會 +33%，加密模式整包再加密再 base64 會再 +33%，所以會比圖檔大")
        Log.i(TAG, "${P}每行分兩段：「這筆」= 該次上傳的大小；「累計」= 本流程開始到目前為止的加總")
    }

    /**
     * 記錄一次上傳。[imageBytes] 圖檔（輸入 JPEG，壓縮後）大小；[wireBytes] 送出內容的 bytes。
     * 實際上傳大小由 [estimateUpload] 依類別與 [encrypted] 推得，並累計到 bucket/total。
     *
     * bump*API 三種入口派生路徑：
     *  - [bumpBytes] → wire = base64Length(image)
     *  - [bumpBase64]（已 base64 編碼） → wire = base64 字元數（不含換行）
     *  - [bumpJson] (非影像 JSON) → wire = payload.toByteArray().size
     */
    fun bump(category: Category, imageBytes: Long, wireBytes: Long, encrypted: Boolean?) {
        // The estimate depends only on its arguments, so it runs outside the lock. Only the
        // accumulation and its log lines need to be guarded.
        val (uploadBytes, scheme) = estimateUpload(category, imageBytes, wireBytes, encrypted)
        synchronized(lock) {
            if (!headerPrinted) { printHeader(); headerPrinted = true }
            val b = buckets.getOrPut(category) { Bucket() }
            b.count++; b.imageBytes += imageBytes; b.uploadBytes += uploadBytes
            total.count++; total.imageBytes += imageBytes; total.uploadBytes += uploadBytes
            Log.i(TAG, "$P${category.displayName}｜這筆: 圖檔 ${formatSize(imageBytes)}、實際上傳約 ${formatSize(uploadBytes)}（$scheme）" +
                "｜累計: ${b.count} 筆、圖檔共 ${formatSize(b.imageBytes)}、實際上傳共約 ${formatSize(b.uploadBytes)}")
        }
    }

    /** [imageBytes] 原始 JPEG 大小；wire 以其 base64 長度推算。 */
    fun bumpBytes(category: Category, imageBytes: Long, encrypted: Boolean?) {
        // The wire size is the padded base64 length. For example, 10 bytes give (12 / 3) * 4 = 16
        // characters.
        bump(category, imageBytes, base64Length(imageBytes), encrypted)
    }

    /**
     * 直接記錄「已 base64 編碼好送出的 image 欄位」（[base64]）。
     * bytes 由 [sizesFromBase64] 反算（處理尾端 padding 與換行）。
     */
    fun bumpBase64(category: Category, base64: String, encrypted: Boolean?) {
        val (imageBytes, wireBytes) = sizesFromBase64(base64)
        bump(category, imageBytes, wireBytes, encrypted)
    }

    /**
     * 記錄非圖 JSON payload（[json] 為送出的 JSON 字串全文）。
     * wire = UTF-8 bytes；encrypted=true 時由 [estimateUpload] 另計 +33%。
     */
    fun bumpJson(category: Category, json: String, encrypted: Boolean?) {
        val bytes = json.toByteArray(Charsets.UTF_8)
        bump(category, bytes.size.toLong(), bytes.size.toLong(), encrypted)
    }

    /**
     * 記錄每幀處理耗時（ms）—— 與 upload 量測為獨立面向。
     *
     * [engine] 用 ENGINE_* 常數。
     */
    fun frame(engine: String, execMs: Double) {
        synchronized(lock) {
            val fb = frames.getOrPut(engine) { FrameBucket() }
            fb.count++
            fb.sumMs += execMs
            // minMs starts at Double.MAX_VALUE so the first sample always replaces it. maxMs
            // starts at 0.0.
            if (execMs < fb.minMs) fb.minMs = execMs
            if (execMs > fb.maxMs) fb.maxMs = execMs
        }
    }

    fun summary(flowName: String): String {
        val sb = StringBuilder()
        sb.append("[$TAG] ═══ ${flowName}流程結束，本次上傳總結 ═══")
        synchronized(lock) {
            // With no uploads, the method returns early without the per-category lines or the
            // closing explanation note.
            if (total.count == 0) {
                sb.append("(這段期間沒有任何上傳)")
                return sb.toString()
            }
            // Categories are listed in enum order, and any category never bumped is skipped.
            for (cat in Category.values()) {
                val b = buckets[cat] ?: continue
                sb.append('\n'); sb.append("  ").append(cat.displayName).append(": ")
                    .append(b.count).append(" 筆、圖檔共 ").append(formatSize(b.imageBytes))
                    .append("、實際上傳共約 ").append(formatSize(b.uploadBytes))
            }
            sb.append('\n'); sb.append("  ── 合計: ").append(total.count).append(" 筆、圖檔共 ")
                .append(formatSize(total.imageBytes)).append("、實際上傳共約 ")
                .append(formatSize(total.uploadBytes)).append(" ──")
        }
        sb.append("\n  （「圖檔」= 手機端壓縮完的 JPEG，也是後端解開 base64/解密後實際存下的圖片大小；「實際上傳」= HTTP request body 估計值，含 base64/加密膨脹）")
        return sb.toString()
    }

    /**
     * 產生每個引擎「平均/最快/最慢」幀處理耗時總結。獨立於上傳量測（[summary]）。
     * 無任何資料時回傳「(這段期間沒有任何畫面處理)」。
     */
    fun frameSummary(flowName: String): String {
        val sb = StringBuilder()
        sb.append("[$FRAME_TAG] ═══ ${flowName}流程結束，畫面處理時間總結 ═══")
        synchronized(lock) {
            if (frames.isEmpty()) {
                sb.append("(這段期間沒有任何畫面處理)")
                return sb.toString()
            }
            var totalCount = 0
            var totalSum = 0.0
            // A LinkedHashMap keeps engines in the order they first reported a frame. Each bucket
            // exists only after a frame call, so count is at least 1 and the average never divides
            // by zero.
            for ((engine, fb) in frames) {
                totalCount += fb.count
                totalSum += fb.sumMs
                sb.append('\n').append(
                    String.format(
                        Locale.US,
                        "  %s: %d 幀、平均 %.1f ms、最快 %.1f ms、最慢 %.1f ms",
                        engine, fb.count, fb.sumMs / fb.count, fb.minMs, fb.maxMs,
                    ),
                )
            }
            sb.append('\n').append(
                String.format(
                    Locale.US,
                    "  ── 全部: %d 幀、總平均 %.1f ms ──",
                    totalCount, totalSum / totalCount,
                ),
            )
        }
        return sb.toString()
    }

    /**
     * 幀耗時累計桶：count/sumMs 求平均，min/max 給最快/最慢。
     * min 初值 Double.MAX_VALUE 讓第一筆一定被取代。
     */
    class FrameBucket {
        var count = 0
        var sumMs = 0.0
        var minMs = Double.MAX_VALUE
        var maxMs = 0.0
    }

    private val frames = LinkedHashMap<String, FrameBucket>()

    /**
     * This also resets headerPrinted, so the next flow starts fresh.
     */
    fun reset() = synchronized(lock) { buckets.clear(); total.clear(); frames.clear(); headerPrinted = false }

    /**
     * 流程結束出口：印出 [summary] 與 [frameSummary]，再清零所有上傳與幀耗時累計（見 [reset]）。
     */
    fun finishFlow(flowName: String) {
        Log.i(TAG, summary(flowName))
        Log.i(FRAME_TAG, frameSummary(flowName))
        reset()
    }

    // ── 純函式（不碰 Android Log） ──

    /**
     * 從既有 base64 字串反算 `(imageBytes, wireBytes)`，供 [bumpBase64] 用。
     * - wireBytes = 去除 `\n` `\r` 後的字元數。
     * - imageBytes = 每 4 字符 = 3 bytes，再減去尾端 `=` padding。
     *
     * robust against：
     * - trailing `...AAAA=`(1 padding) / `...AAAA==`(2 padding)
     * - 中段或尾端的 `\n` `\r`（multi-line base64）
     */
    internal fun sizesFromBase64(base64: String): Pair<Long, Long> {
        // Line breaks are dropped from the count, so multi-line base64 gives the same wireBytes as
        // single-line base64.
        var charCount = 0L
        for (c in base64) {
            if (c == '\n' || c == '\r') continue
            charCount++
        }
        // 尾端 padding 數 = `=` 數（最多 2）
        var padding = 0
        // 先略過尾端的 `\n` `\r`，再看尾端的 `=` 數
        var end = base64.length
        // Trailing line breaks are skipped first, so an `=` followed by a newline still counts as
        // padding.
        while (end > 0 && (base64[end - 1] == '\n' || base64[end - 1] == '\r')) end--
        if (end >= 2 && base64[end - 1] == '=' && base64[end - 2] == '=') padding = 2
        else if (end >= 1 && base64[end - 1] == '=') padding = 1
        // Each 4 characters decode to 3 bytes, minus the padding. For example, 8 characters ending
        // in "==" give 6 - 2 = 4 bytes. Fewer than 4 characters counts as no image bytes.
        val imageBytes = if (charCount < 4) 0L else ((charCount / 4) * 3) - padding
        return Pair(imageBytes, charCount)
    }

    /** base64 編碼 [bytes] 的字元長度（含 padding）：`ceil(n/3)*4`。 */
    internal fun base64Length(bytes: Long): Long = ((bytes + 2) / 3) * 4

    /** 推算實際上傳估算（bytes, 途徑說明）。 */
    internal fun estimateUpload(
        category: Category,
        imageBytes: Long,
        wireBytes: Long,
        encrypted: Boolean?,
    ): Pair<Long, String> = when {
        // 非影像 JSON：加密時整包再 base64 → UPLOAD = wireBytes × 4/3
        !category.isImage -> {
            // The non-image check comes first, so JSON with unknown encryption is recorded as
            // plain JSON. Integer division truncates: 300 * 4 / 3 = 400, and 301 also gives 401.
            if (encrypted == true) Pair(wireBytes * 4 / 3, "JSON+加密封裝")
            else Pair(wireBytes, "JSON")
        }
        encrypted == null -> Pair(wireBytes, "未知路徑")
        // For images, wire is already base64, so this is a second 4/3 step. For example, a
        // 3000-byte JPEG gives wire 4000 and upload 5333, about 78% larger.
        encrypted -> Pair(wireBytes * 4 / 3, "base64+加密封裝，比圖檔大約 78%")
        // 影像 + 未加密 + 走二進位 multipart（無 base64、無 encrypt）→ UPLOAD = imageBytes（+0%）。
        category == Category.LIVENESS_FRAME || category == Category.OCR_IMAGE_MULTIPART ->
            Pair(imageBytes, "multipart 原始二進位，無膨脹")
        else -> Pair(wireBytes, "base64 JSON，比圖檔大約 33%")
    }

    /** 人類可讀大小：< 1000 用 B、< 1,000,000 用 KB、否則 MB。 */
    internal fun formatSize(bytes: Long): String {
        return when {
            // Units are decimal, not 1024-based, and Locale.US keeps '.' as the decimal separator.
            // For example, 1_500_000 gives "1.50 MB" and 999 gives "999 B".
            bytes >= 1_000_000L -> String.format(Locale.US, "%.2f MB", bytes / 1_000_000.0)
            bytes >= 1_000L -> String.format(Locale.US, "%.1f KB", bytes / 1_000.0)
            else -> "$bytes B"
        }
    }
}
