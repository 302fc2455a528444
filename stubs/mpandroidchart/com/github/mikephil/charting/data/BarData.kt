// Stand-in for MPAndroidChart's bar data classes (BarEntry, BarDataSet, BarData).
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

/** One bar: its position x and height y. */
class BarEntry(val x: Float, val y: Float)

class BarDataSet(override val entries: List<BarEntry>, override val label: String?) : IBarDataSet {
    override var color: Int = Color.rgb(140, 234, 255)
}

/** The data sets a BarChart draws, with the bar width in x units and the value text size in dp. */
class BarData(val dataSets: List<IBarDataSet>) {
    var barWidth = 0.85f
    var valueTextSize = 9f
        private set

    fun setValueTextSize(size: Float) {
        valueTextSize = size
    }
}
