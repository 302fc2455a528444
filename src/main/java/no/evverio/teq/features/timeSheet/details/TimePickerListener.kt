/*
 * Writes the picked time into the TextView, prefixed by the day, month and year given at
 * construction.
 */
package no.evverio.teq.features.timeSheet.details

import android.widget.TextView
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

/**
 * time listener time picker
 */
internal class TimePickerListener(private val date: Int, private val month: Int, private val Year: Int, private val tv: TextView) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        // month is zero-based, so it is shifted by one and seconds are dropped; e.g. date 5, month
        // 2, 9:07 gives 05/03/<Year> 09:07.
        val time = "%02d/%02d/%d %02d:%02d".format(date, month + 1, Year, hourOfDay, minute)
        tv.text = time
    }

}
