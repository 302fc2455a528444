/*
 * Hosts the navigation drawer: a user header with name, read-only driver rating and profile photo,
 * above a RecyclerView of eight fixed menu rows. The fragment sits between the adapter and the
 * host. Row taps arrive through OnNavigationMenuSelect and are passed on to activityListener,
 * while the host drives selection and badges back through selectMenuItem and setNotification. Both
 * of those use the adapter built in onCreateView, so they only work after the view has been
 * created. The host must assign activityListener, because nothing here sets it.
 */
package no.evverio.teq.features.menuAndFooter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import me.grantland.widget.AutofitTextView
import me.zhanghai.android.materialratingbar.MaterialRatingBar

import no.evverio.teq.R
import no.evverio.teq.utils.getUserSession

class NavigationMenuFragment: Fragment(), NavigationMenuAdapter.NavigationMenuListener {

    /**
     * When this is null, menu selections are dropped silently, but a touch on the rating bar
     * throws NullPointerException.
     */
    var activityListener: NavigationFragmentListener? = null
    private lateinit var adapter: NavigationMenuAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_navigation_menu, container, false)

        val navigationMenuList = view.findViewById<RecyclerView>(R.id.rv_navigation_list)
        // The fragment must be attached; the activity serves both as the layout context and as the
        // adapter's resource context.
        val activity = activity ?: throw NullPointerException()
        navigationMenuList.layoutManager = LinearLayoutManager(activity)
        // menuItemList builds a new list on each read, so this instance is the only one that holds
        // the adapter's selection state.
        adapter = NavigationMenuAdapter(menuItemList, activity, this)
        navigationMenuList.adapter = adapter

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AutofitTextView>(R.id.tv_menu_username).text = getUserSession().name

        // Indicator mode makes the bar display-only, so the user cannot change the rating.
        requireView().findViewById<MaterialRatingBar>(R.id.ratingBar).setIsIndicator(true)
        requireView().findViewById<MaterialRatingBar>(R.id.ratingBar).rating = getUserSession().driverRating.toFloat()
        requireView().findViewById<MaterialRatingBar>(R.id.ratingBar).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // The host's return value decides whether the touch is consumed; if no listener is
                // set, this throws.
                return (activityListener ?: throw NullPointerException()).onRatingBarClick()
            }
        })

        // Picasso shows the blank picture while the photo loads and when loading fails; the catch
        // handles exceptions raised while the request is built and sets the same picture directly.
        try {
            Picasso.get().load(getUserSession().profilePhotoUrl)
                    .placeholder(R.drawable.ic_user_pic_blank)
                    .error(R.drawable.ic_user_pic_blank)
                    .into(requireView().findViewById<CircleImageView>(R.id.iv_navigation_user))
        } catch (e: Exception) {
            requireView().findViewById<CircleImageView>(R.id.iv_navigation_user).setImageResource(R.drawable.ic_user_pic_blank)
        }
    }

    /**
     * This goes through the same path as a tap, so the host's listener is also called back with
     * this position.
     */
    fun selectMenuItem(position: Int){
        adapter.onItemSelect(position)
    }

    override fun OnNavigationMenuSelect(position: Int) {
        activityListener?.OnNavigationMenuSelect(position)
    }

    fun setNotification(position: Int, notificationCount: Int) {
        // Negative counts and positions outside 0 until itemCount stop here; with eight rows,
        // position 8 returns without any change.
        if (position >= adapter.itemCount || position < 0 || notificationCount < 0){
            return
        }
        adapter.setNotificationCount(position, notificationCount)
    }

    /**
     * The order fixes the positions callers use: 0 assignments, 1 handbook, 2 deviation, 3 news, 4
     * calendar, 5 time sheets, 6 settings, 7 log out. Only the first row starts selected, which
     * matches the adapter's starting lastSelectedPosition of 0, and every badge starts at 0, so
     * all badges begin hidden.
     */
    private val menuItemList: ArrayList<NavigationMenuItemModel> get() {
        val list = ArrayList<NavigationMenuItemModel>()

        // Throws when the fragment is not attached.
        val activity = activity ?: throw NullPointerException()

        //Add assignment
        var navigationModel = NavigationMenuItemModel()
        navigationModel.name = activity.resources.getString(R.string.assignments)
        navigationModel.iconId = R.drawable.nav_assignment
        navigationModel.notificationCount = 0
        navigationModel.selectedIconId = R.drawable.nav_assignment_selected
        navigationModel.isSelected = true
        list.add(navigationModel)

        //Add handbook
        navigationModel = NavigationMenuItemModel()
        navigationModel.name = activity.resources.getString(R.string.handbook)
        navigationModel.iconId = R.drawable.nav_handbook
        navigationModel.notificationCount = 0
        navigationModel.selectedIconId = R.drawable.nav_handbook_selected
        navigationModel.isSelected = false
        list.add(navigationModel)

        //Add deviation
        navigationModel = NavigationMenuItemModel()
        navigationModel.name = activity.resources.getString(R.string.deviation)
        navigationModel.iconId = R.drawable.nav_deviation
        navigationModel.notificationCount = 0
        navigationModel.selectedIconId = R.drawable.nav_deviation_selected
        navigationModel.isSelected = false
        list.add(navigationModel)

        //Add News
        navigationModel = NavigationMenuItemModel()
        navigationModel.name = activity.resources.getString(R.string.news)
        navigationModel.iconId = R.drawable.nav_news
        navigationModel.notificationCount = 0
        navigationModel.selectedIconId = R.drawable.nav_news_selected
        navigationModel.isSelected = false
        list.add(navigationModel)

        //Add Your Calendar
        navigationModel = NavigationMenuItemModel()
        navigationModel.name = activity.resources.getString(R.string.your_calendar)
        navigationModel.iconId = R.drawable.nav_calendar
        navigationModel.notificationCount = 0
        navigationModel.selectedIconId = R.drawable.nav_calendar_selected
        navigationModel.isSelected = false
        list.add(navigationModel)

        //Add Time sheets
        navigationModel = NavigationMenuItemModel()
        navigationModel.name = activity.resources.getString(R.string.time_sheets)
        navigationModel.iconId = R.drawable.nav_timesheet
        navigationModel.notificationCount = 0
        navigationModel.selectedIconId = R.drawable.nav_timesheet_selected
        navigationModel.isSelected = false
        list.add(navigationModel)

        //Add Setting
        navigationModel = NavigationMenuItemModel()
        navigationModel.name = activity.resources.getString(R.string.settings)
        navigationModel.iconId = R.drawable.nav_setting
        navigationModel.notificationCount = 0
        navigationModel.selectedIconId = R.drawable.nav_setting_selected
        navigationModel.isSelected = false
        list.add(navigationModel)

        //Add Log Out
        navigationModel = NavigationMenuItemModel()
        navigationModel.name = activity.resources.getString(R.string.log_out)
        navigationModel.iconId = R.drawable.nav_logout
        navigationModel.notificationCount = 0
        navigationModel.selectedIconId = R.drawable.nav_logout_selected
        navigationModel.isSelected = false
        list.add(navigationModel)

        return list
    }
}
