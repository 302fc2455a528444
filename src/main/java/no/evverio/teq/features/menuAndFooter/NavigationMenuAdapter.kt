/*
 * Feeds a fixed list of menu rows into a RecyclerView and draws each row's icon, text color and
 * badge from its NavigationMenuItemModel. A tap on a row runs onItemSelect, which moves the
 * selected flag in the list, reports the index to the listener and redraws the rows.
 * setNotificationCount changes one row's badge and redraws only that row. The adapter changes the
 * list it was given in place, so the caller sees the updated flags and counts.
 */
package no.evverio.teq.features.menuAndFooter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import no.evverio.teq.R

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

class NavigationMenuAdapter(private val items: List<NavigationMenuItemModel>,
                            private val context: Context,
                            private val listener: NavigationMenuListener
                            ) : RecyclerView.Adapter<NavigationMenuAdapter.MenuViewHolder>() {

    /**
     * Index of the row currently flagged as selected; it starts at 0, so item 0 is expected to
     * begin selected.
     */
    private var lastSelectedPosition = 0

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val item = items[position]

        if (item.isSelected) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, item.selectedIconId))
            holder.name.textColor = ContextCompat.getColor(context, R.color.text_blue)
        } else {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, item.iconId))
            holder.name.textColor = ContextCompat.getColor(context, R.color.text_normal)
        }
        holder.name.text = item.name

        // A count of zero or below hides the badge.
        if (item.notificationCount > 0) {
            holder.notificationCount.text = item.notificationCount.toString()
            holder.notificationCount.visibility = View.VISIBLE
        } else {
            holder.notificationCount.visibility = View.GONE
        }

        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_navigation_menu, null, false)
        return MenuViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    /**
     * The old flag is cleared before the new one is set, so selecting the row that is already
     * selected leaves it selected and still notifies the listener; for example, going from 0 to 3
     * clears item 0, sets item 3 and makes lastSelectedPosition 3.
     */
    fun onItemSelect(position: Int) {
        items[lastSelectedPosition].isSelected = false
        items[position].isSelected = true
        lastSelectedPosition = position
        listener.OnNavigationMenuSelect(position)
        // Both the old row and the new row change, so every row is rebound.
        notifyDataSetChanged()
    }

    fun setNotificationCount(position: Int, notificationCount: Int) {
        // Positions outside the list are ignored silently.
        if (position >= items.size || position < 0) return
        items[position].notificationCount = notificationCount
        notifyItemChanged(position)
    }

    inner class MenuViewHolder(itemVIew: View) : RecyclerView.ViewHolder(itemVIew) {
        lateinit var icon: ImageView
        lateinit var name: TextView
        lateinit var notificationCount: TextView

        init {
            icon = itemVIew.findViewById(R.id.iv_navigation_menu_icon)
            name = itemVIew.findViewById(R.id.tv_navigation_name)
            notificationCount = itemVIew.findViewById(R.id.tv_notification_count)
        }

        fun bind(position: Int) {
            // The handler keeps the position from the latest bind; each rebind replaces it.
            itemView.onClick {
                onItemSelect(position)
            }
        }
    }

    interface NavigationMenuListener {
        fun OnNavigationMenuSelect(position: Int)
    }
}
