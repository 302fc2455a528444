/*
 * Supplies the pages of a fragment pager, with one page per entry in items and each page titled by
 * its string.
 */
package no.evverio.teq.features.assignment

import android.os.Bundle
import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.orhanobut.logger.Logger

class ViewPagerAdapter(fragmentManager: FragmentManager,private  val items : List<String>) :
    FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        // Position 3 always gets an AssignmentListByMonthFragment with no arguments. Every other
        // position gets an AssignmentListFragment carrying its title under "tab" and its index
        // under "tab_position".
        return if(position==3){
            val fragment = AssignmentListByMonthFragment()
            fragment

        }else {
            val fragment = AssignmentListFragment()
            val bundle = Bundle()
            bundle.putString("tab",items[position])
            bundle.putInt("tab_position", position)
            fragment.arguments = bundle
            fragment
        }
    }

    override fun getCount(): Int = items.size


    override fun getPageTitle(position: Int): CharSequence {
        return items[position]
    }

    /**
     * Any exception while restoring saved pager state is logged and swallowed, so the pager
     * continues without the restored fragment state.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        try {
            super.restoreState(state, loader)
        } catch (e: Exception) {
            Logger.e("Error:  " +e.message)
        }
    }
}
