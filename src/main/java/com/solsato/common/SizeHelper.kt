/*
 * Exposes a width and a height; SizeHelperImpl supplies the window's size in pixels.
 */
package com.solsato.common

interface SizeHelper {
    val width: Int
    val height: Int
}
