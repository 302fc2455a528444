/*
 * Displays a bar chart in a dialog. The caller assigns barData, onCreateView inflates the layout
 * over a transparent window, and onViewCreated wires the close icon, hands the data to the chart
 * and turns off the right and x axes, grid lines, legend, description, zooming and clicks.
 */
package no.evverio.teq.features.timeSheet.monthlyGraph

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData

import no.evverio.teq.R
import no.evverio.teq.base.BaseDialogFragment

import org.jetbrains.anko.sdk25.coroutines.onClick

class MonthlyGraphDialog : BaseDialogFragment() {
    /**
     * Read only in onViewCreated, so it must be set before the dialog's view is created. It lives
     * on this instance, not in the fragment's arguments, and when it is null the chart gets no
     * data.
     */
    var barData: BarData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the default dialog background so only the inflated layout is drawn.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_monthly_graph, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Close Dialog
        val closeIcon = requireView().findViewById<ImageView>(R.id.iv_dialog_close)
        closeIcon.onClick { dismiss() }

        val chart = requireView().findViewById<BarChart>(R.id.bar_chart_monthly)
        barData?.let {
            chart.data = it
        }

        chart.contentDescription = ""
        chart.axisRight.setDrawGridLines(false)
        chart.setDrawGridBackground(false)
        chart.setDrawBarShadow(false)

        chart.axisRight.setDrawGridLines(false)
        chart.axisRight.axisLineWidth = 0f

        // Of the axes, only the left one stays visible to show the value scale.
        chart.axisRight.isEnabled = false

        chart.legend.isEnabled = false


        chart.setScaleYEnabled(false)
        chart.setScaleXEnabled(false)
        chart.setDoubleTapToZoomEnabled(false)
        chart.xAxis.setDrawGridLines(false)
        chart.xAxis.isEnabled = false
        chart.isClickable = false
        chart.description.isEnabled = false
    }
}
