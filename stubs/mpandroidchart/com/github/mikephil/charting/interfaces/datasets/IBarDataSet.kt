// Stand-in for MPAndroidChart's IBarDataSet: what a bar chart reads from one data set.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.BarEntry

interface IBarDataSet {
    val entries: List<BarEntry>
    val label: String?
    val color: Int
}
