package no.evverio.teq.features.assignmentDetailsNormal

import android.Manifest
import android.location.Location
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.orhanobut.logger.Logger
import io.reactivex.observers.DisposableObserver
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_assignment_details.*
import me.grantland.widget.AutofitTextView
import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.customViews.MyMapView
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.StartUpModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.TRIP_STATUS_PENDING
import no.evverio.teq.utils.isRequireRefresh
import org.jetbrains.anko.sdk25.coroutines.onClick

class AssignmentDetailsNormalActivity : BaseActivity(), NormalAssignmentMvpView, OnMapReadyCallback,
        ViaPointListAdapter.ViaPointListener {

    @Inject
    lateinit var presenter: NormalAssignmentPresenter<NormalAssignmentMvpView>

    var model: AssignmentDetailsModel = AssignmentDetailsModel()
    private var startUpData = StartUpModel()

    private var googleMap: GoogleMap? = null
    private lateinit var mapFragment: SupportMapFragment

     var myLocationMarker: Marker? = null
    private lateinit var myLocationMarkerObserver: DisposableObserver<Location>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppHelper.isHomeScreen = false
        // Injection must come before attachView, since presenter is lateinit and reading it
        // earlier throws.
        activityComponent.inject(this)
        presenter.attachView(this)
        setContentView(R.layout.activity_assignment_details)
        isRequireRefresh = true
        hideAllTripConductButton()


        iv_back_navigation.onClick {
            finish()
        }

        service_check.onClick { checkService() }

        tv_assignment_details_show_actual_time.onClick {
            showActualTime()
        }

        tv_assignment_details_show_planned_time.onClick {
            showPlannedTime()
        }

        mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment

        // googleMap stays null until onMapReady runs, so map work before that must allow for null.
        mapFragment.getMapAsync(this)

        (supportFragmentManager.findFragmentById(R.id.map) as MyMapView).setMListener(object : MyMapView.OnTouchListener {
            // Stops the enclosing scroll view from taking the touch, so dragging on the map pans
            // the map instead of scrolling the page.
            override fun onTouch() =
                    sv_of_details_activity.requestDisallowInterceptTouchEvent(true)
        })

        with(rv_via_point_list) {
            layoutManager = LinearLayoutManager(this@AssignmentDetailsNormalActivity)
        }

        with(rv_via_point_list) {
            // The list gives up its own nested scrolling and moves with the surrounding layout.
            isNestedScrollingEnabled = false
        }


        layout_assignment_attached_1.onClick {
            displayAttachedFile(1)
        }

        layout_assignment_attached_2.onClick {
            displayAttachedFile(2)
        }

        tv_go_to_google_map.onClick {
            openMapWithDirection()
        }
        presenter.requestForAssignmentDetails(getTripId())

        tv_assignment_details_pdf.onClick {
            presenter.requestForAssignmentPdf(getTripId())
        }

        tv_add_deviation.onClick {
            // Deviations are not offered while the trip is pending; the status is lowercased
            // before the comparison.
            if (model.tripStatus.toLowerCase() != TRIP_STATUS_PENDING) {
                presenter.requestForDeviationCategory()
            }
        }


        with(layout_normal_assignment_footer) {
            //footer layout click handler

            findViewById<LinearLayout>(R.id.footer_layout_assignment).onClick { }

            findViewById<LinearLayout>(R.id.footer_layout_time_sheet).onClick {
                redirectHomeActivity(7)
            }

            findViewById<LinearLayout>(R.id.footer_layout_handbook).onClick {
                redirectHomeActivity(2)
            }

            findViewById<LinearLayout>(R.id.footer_layout_news).onClick {
                redirectHomeActivity(4)
            }

            // Tints the assignment tab to mark it as the current screen. Its click handler above
            // is empty because the user is already here.
            var color = ContextCompat.getColor(this@AssignmentDetailsNormalActivity, R.color.text_blue)
            findViewById<ImageView>(R.id.iv_footer_assignment).setColorFilter(color)
            findViewById<AutofitTextView>(R.id.tv_footer_assignment).setTextColor(color)

        }

        try {
            // The granted and declined branches both update hasLocationPermistion and the app-wide
            // AppHelper flag, so they stay in step.
            askPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) {
                hasLocationPermistion = true
                AppHelper.setLocationEnable(true)
            }.onDeclined {
                        Logger.e("Location permission denied:  " + it.denied)
                        hasLocationPermistion = false
                        AppHelper.setLocationEnable(false)
                        showErrorMessage("Location permission denied")
                    }
        } catch (e: Exception) {
            // Any exception from the permission request is only logged, so onCreate still finishes
            // and the screen opens without location.
            Logger.e("Permission Error:  " + e.message)
        }
    }

}
