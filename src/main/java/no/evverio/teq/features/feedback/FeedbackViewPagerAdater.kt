/*
 * Feeds a ViewPager, with one page per string in items. Page count and titles both come from that
 * list.
 */
package no.evverio.teq.features.feedback

import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.orhanobut.logger.Logger

class FeedbackViewPagerAdater(fragmentManager: FragmentManager, private var items: List<String>) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        FeedbackListActivity()
        return Fragment()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return items[position]
    }

    /**
     * Any exception while restoring saved pager state is logged and swallowed, so a bad saved
     * state does not crash the screen.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        try {
            super.restoreState(state, loader)
        } catch (e: Exception) {
            Logger.e("Error:  " + e.message)
        }
    }
}
