// Stand-in for MPAndroidChart's BarChart: a View that draws the bars of its BarData.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData

/**
 * Bars, value labels, grid, axis lines and legend are drawn from the settings read here, but the
 * description is never drawn and the axes carry no value labels, both of which MPAndroidChart
 * draws while they are enabled.
 */
class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var data: BarData? = null
        set(value) {
            field = value
            invalidate()
        }

    val xAxis = XAxis()
    private val axisLeft = YAxis()
    val axisRight = YAxis()
    val legend = Legend()
    val description = Description()

    private var drawGridBackground = true
    private var drawBarShadow = false

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = context.resources.displayMetrics.density

    fun setDrawGridBackground(enabled: Boolean) {
        drawGridBackground = enabled
        invalidate()
    }

    fun setDrawBarShadow(enabled: Boolean) {
        drawBarShadow = enabled
        invalidate()
    }

    // This chart has no gestures: it always shows all bars fitted, so the zoom switches change nothing.
    fun setScaleXEnabled(enabled: Boolean) {}

    fun setScaleYEnabled(enabled: Boolean) {}

    fun setDoubleTapToZoomEnabled(enabled: Boolean) {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pad = 16 * density
        val left = paddingLeft + pad
        val top = paddingTop + pad
        val right = width - paddingRight - pad
        val bottom = height - paddingBottom - pad
        paint.textSize = 12 * density
        paint.textAlign = Paint.Align.CENTER
        val chartData = data
        val entries = chartData?.dataSets?.flatMap { set -> set.entries.map { set to it } }.orEmpty()
        if (entries.isEmpty() || right <= left || bottom <= top) {
            paint.color = Color.rgb(247, 189, 51)
            canvas.drawText("No chart data available.", width / 2f, height / 2f, paint)
            return
        }
        if (drawGridBackground) {
            paint.color = Color.rgb(240, 240, 240)
            canvas.drawRect(left, top, right, bottom, paint)
        }

        // x runs from half a bar before the first entry to half a bar after the last; y from 0 to
        // the tallest bar (or from the lowest negative one).
        val half = chartData!!.barWidth / 2
        val minX = entries.minOf { it.second.x } - half
        val maxX = entries.maxOf { it.second.x } + half
        val maxY = maxOf(0f, entries.maxOf { it.second.y })
        val minY = minOf(0f, entries.minOf { it.second.y })
        val spanY = if (maxY > minY) maxY - minY else 1f
        fun px(x: Float) = left + (x - minX) / (maxX - minX) * (right - left)
        fun py(y: Float) = bottom - (y - minY) / spanY * (bottom - top)

        paint.color = Color.GRAY
        for (axis in listOf(axisLeft, axisRight)) {
            if (axis.isEnabled && axis.drawGridLines) {
                paint.strokeWidth = density
                for (i in 0..4) canvas.drawLine(left, py(minY + spanY * i / 4), right, py(minY + spanY * i / 4), paint)
            }
        }
        if (xAxis.isEnabled && xAxis.drawGridLines) {
            paint.strokeWidth = density
            entries.forEach { canvas.drawLine(px(it.second.x), top, px(it.second.x), bottom, paint) }
        }

        paint.textSize = chartData.valueTextSize * density
        for ((set, entry) in entries) {
            val barLeft = px(entry.x - half)
            val barRight = px(entry.x + half)
            if (drawBarShadow) {
                paint.color = Color.rgb(215, 215, 215)
                canvas.drawRect(barLeft, top, barRight, bottom, paint)
            }
            paint.color = set.color
            canvas.drawRect(barLeft, minOf(py(entry.y), py(0f)), barRight, maxOf(py(entry.y), py(0f)), paint)
            paint.color = Color.BLACK
            canvas.drawText(entry.y.toString(), px(entry.x), py(entry.y) - 4 * density, paint)
        }

        paint.color = Color.BLACK
        if (xAxis.isEnabled) {
            paint.strokeWidth = density
            canvas.drawLine(left, py(0f), right, py(0f), paint)
        }
        if (axisLeft.isEnabled && axisLeft.axisLineWidth > 0) {
            paint.strokeWidth = axisLeft.axisLineWidth * density
            canvas.drawLine(left, top, left, bottom, paint)
        }
        if (axisRight.isEnabled && axisRight.axisLineWidth > 0) {
            paint.strokeWidth = axisRight.axisLineWidth * density
            canvas.drawLine(right, top, right, bottom, paint)
        }
        if (legend.isEnabled) {
            paint.textAlign = Paint.Align.LEFT
            paint.textSize = 10 * density
            var x = left
            for (set in chartData.dataSets) {
                paint.color = set.color
                canvas.drawRect(x, bottom + 4 * density, x + 8 * density, bottom + 12 * density, paint)
                paint.color = Color.BLACK
                val label = set.label.orEmpty()
                canvas.drawText(label, x + 10 * density, bottom + 12 * density, paint)
                x += 18 * density + paint.measureText(label)
            }
        }
    }
}
