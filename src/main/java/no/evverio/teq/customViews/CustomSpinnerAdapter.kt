/*
 * Supplies a spinner with one text row per string in items, using the same row layout for the
 * closed view and the drop-down list.
 */
package no.evverio.teq.customViews

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SpinnerAdapter
import android.widget.TextView

import no.evverio.teq.R

class CustomSpinnerAdapter(var context: Context, private val items: List<String>) : BaseAdapter(),
    SpinnerAdapter {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new row is inflated on each call, without reusing convertView or attaching to parent.
        val view = LayoutInflater.from(context).inflate(R.layout.spinner_item, null, false)
        val textView = view.findViewById<TextView>(R.id.tv_spinner_item_view)
        textView.text = items[position]
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.spinner_item, null, false)
        val textViewTop = view.findViewById<TextView>(R.id.tv_spinner_item_view)
        textViewTop.text = items[position]
        // Drop-down rows remove any compound drawables the row layout puts on the text view, while
        // the closed view keeps them.
        textViewTop.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        return view
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // The id is the position itself.
        return position.toLong()
    }
}
