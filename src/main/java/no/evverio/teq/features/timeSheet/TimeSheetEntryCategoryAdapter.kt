/*
 * A RecyclerView adapter that shows one row per time sheet category, pairing a short localized
 * label with the category's time value. onCreateViewHolder inflates the row layout, and the holder
 * looks up its two text views once. onBindViewHolder then fills those views from the list item at
 * the given position. The label comes from matching categoryName against six category constants.
 * The list is fixed at construction, and the item count is its size.
 */
package no.evverio.teq.features.timeSheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import no.evverio.teq.R
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_HOLIDAY
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_HR
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_NIGHT_SHIFT
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_OVER_TIME
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_ORDINARY
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_WEEK_END

class TimeSheetEntryCategoryAdapter(var context: Context, private val categoryList : List<TimeSheetEntryCategoryModel>) :
    RecyclerView.Adapter<TimeSheetEntryCategoryAdapter.EntryCategoryViewHOlder>() {
    override fun onBindViewHolder(holder: EntryCategoryViewHOlder, position: Int) {

        val model = categoryList[position]

        val categoryName = model.categoryName

        // The label is set only when the name equals one of the six constants; for any other name
        // the text is left untouched, so a recycled holder still shows the label from its previous
        // binding.
        if(categoryName == TIME_SHEET_CATEGORY_ORDINARY)
            holder.tvCategoryName.text = context.resources.getString(R.string.short_ordinary_colon)
        else if(categoryName == TIME_SHEET_CATEGORY_OVER_TIME)
            holder.tvCategoryName.text = context.resources.getString(R.string.short_overtime_colon)
        else if(categoryName == TIME_SHEET_CATEGORY_WEEK_END)
            holder.tvCategoryName.text = context.resources.getString(R.string.short_week_end_colon)
        else if(categoryName == TIME_SHEET_CATEGORY_HOLIDAY)
            holder.tvCategoryName.text = context.resources.getString(R.string.short_holiday_colon)
        else if(categoryName == TIME_SHEET_CATEGORY_HR)
            holder.tvCategoryName.text = context.resources.getString(R.string.short_hr_absence_colon)
        else if(categoryName == TIME_SHEET_CATEGORY_NIGHT_SHIFT)
            holder.tvCategoryName.text = context.resources.getString(R.string.short_night_shift_colon)

        // The value is shown exactly as stored, with no formatting or unit added here.
        holder.tvCategoryTime.text = model.categoryValue

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryCategoryViewHOlder {

        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.list_item_time_sheet_entry_category,parent,false)
        return EntryCategoryViewHOlder(view)
    }

    override fun getItemCount()= categoryList.size

    class EntryCategoryViewHOlder(itemView : View) : RecyclerView.ViewHolder(itemView){
        /**
         * The cast throws if the layout lacks this id or the view is not a TextView, so the layout
         * and these ids must stay in step.
         */
        val tvCategoryName = itemView.findViewById<View>(R.id.tv_category_name) as TextView
        val tvCategoryTime = itemView.findViewById<View>(R.id.tv_category_time) as TextView
    }

}
