// Stand-in for MPAndroidChart's chart components (axes, legend, description) and their switches.
package com.github.mikephil.charting.components

open class ComponentBase {
    var isEnabled = true
}

open class AxisBase : ComponentBase() {
    internal var drawGridLines = true
    var axisLineWidth = 1f

    fun setDrawGridLines(enabled: Boolean) {
        drawGridLines = enabled
    }
}

class XAxis : AxisBase()

class YAxis : AxisBase()

class Legend : ComponentBase()

class Description : ComponentBase()
