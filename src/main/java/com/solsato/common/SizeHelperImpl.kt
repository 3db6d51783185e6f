/*
 * Reports the window size in pixels and queries the WindowManager again on every width or height
 * read. On API 30 and later it takes the current window metrics' bounds; earlier it fills a reused
 * DisplayMetrics from the default display. The Context is held weakly, so once it is collected
 * both dimensions read as 0 rather than keeping it alive.
 */
package com.solsato.common

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

import java.lang.ref.WeakReference

class SizeHelperImpl(ctx: Context) : SizeHelper {
    private val context: WeakReference<Context>
    /**
     * Reused across calls and filled in place on devices below API 30.
     */
    private val displayMetrics: DisplayMetrics = DisplayMetrics()

    init {
        context = WeakReference(ctx)
    }

    /**
     * Each read calls getDisplayWrapper anew, so width and height come from separate queries.
     */
    private val displayWidth: Int
        get() {
            return when (val displayWrapper = getDisplayWrapper()) {
                is Rect -> {
                    displayWrapper.width()
                }
                is DisplayMetrics -> {
                    displayWrapper.widthPixels
                }
                else -> {
                    0
                }
            }
        }
    private val displayHeight: Int
        get() {
            return when (val displayWrapper = getDisplayWrapper()) {
                is Rect -> {
                    displayWrapper.height()
                }
                is DisplayMetrics -> {
                    displayWrapper.heightPixels
                }
                else -> {
                    0
                }
            }
        }

    /**
     * Returns a Rect, a DisplayMetrics, or null when the context is gone or no WindowManager is
     * found; the callers branch on the type and map null to 0.
     */
    private fun getDisplayWrapper(): Any? {
        val mContext = context.get()
        if (mContext != null) {
            // as? yields null instead of throwing when the service is not a WindowManager.
            val windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            if (windowManager != null) {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    windowManager.currentWindowMetrics.bounds
                } else {
                    windowManager.defaultDisplay.getMetrics(displayMetrics)
                    displayMetrics
                }
            }
        }
        return null
    }

    override val width: Int
        get() = displayWidth

    override val height: Int
        get() = displayHeight
}
