/*
 * Geometry helpers for android.graphics rectangles and points: float-to-int conversion by
 * truncation, centres, Euclidean distance, resizing about the centre, and squares grown around a
 * rect's centre.
 */
package com.solsato.common

import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size

import kotlin.math.hypot
import kotlin.math.max

fun RectF.toRect(): Rect = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
fun Rect.centerPoint(): Point = Point(centerX(), centerY())
/**
 * Builds a square 1.1 times the longer edge about the same centre; a 100x80 rect centred at
 * (50,40) gives half-length 55 and Rect(-5,-15,105,95), so the result can pass zero.
 */
fun Rect.faceRect(): Rect {
    val length = (max(height(), width()) * 1.1 / 2).toInt()
    val center = centerPoint()
    return Rect(center.x - length, center.y - length, center.x + length, center.y + length)
}
/**
 * Keeps the integer centre and truncates each edge, so a width of 5 about centre 10 gives 7..12.
 */
fun Rect.resize(dest: Size): Rect{
    val widthDiff = dest.width / 2.0
    val heightDiff = dest.height / 2.0
    return Rect((centerX() - widthDiff).toInt(), (centerY() - heightDiff).toInt(), (centerX() + widthDiff).toInt(), (centerY() + heightDiff).toInt())
}
fun RectF.centerPoint(): Point = Point(centerX().toInt(), centerY().toInt())

fun Point.distance(to: Point): Double = hypot((to.x - x).toDouble(), (to.y - y).toDouble())

fun PointF.distance(to: PointF): Double = hypot((to.x - x).toDouble(), (to.y - y).toDouble())

fun RectF.resize(dest: Size): RectF{
    val widthDiff = dest.width / 2.0f
    val heightDiff = dest.height / 2.0f
    return RectF((centerX() - widthDiff), (centerY() - heightDiff), (centerX() + widthDiff), (centerY() + heightDiff))
}


/**
 * Returns null when the square would cross zero or the given limits. For example, a 100x60 rect
 * centred at (200,200) with factor 1.3 gives half-length 65 and Rect(135,135,265,265).
 */
fun Rect.boundingSquare(maxRight: Float, maxBottom: Float, factor: Float = 1.3f): Rect? {
    // 计算边长
    val length = (max(width(), height()) * factor/2).toInt()
    val left = centerX() - length
    val top = centerY() - length
    val right = centerX() + length
    val bottom = centerY() + length
    // 检查是否越界
    if (left < 0 || top < 0 || right > maxRight || bottom > maxBottom) {
        return null
    }
    // 验证是否正方形
    val square = Rect(left, top, right, bottom)
    if (square.width() != square.height()) {
        return null
    }
    return square
}
