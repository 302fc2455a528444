/*
 * Runs the accept and reject actions for a fixed assignment shown in
 * FixedAssignmentDetailsActivity, and each is guarded by a fresh check of the trip's tour status.
 * A background task fetches status data, stores it in the activity's startUpData and the shared
 * myVehiclePrimaryKey, and then compares the running trip on the UI thread. If the running trip is
 * this trip with the same tour status, the presenter request goes out. If only the name matches,
 * the screen is refreshed with the server's trip instead. Otherwise the trip details are fetched
 * again and compared the same way. The reject flow starts with a remark dialog and is split into
 * chained callable classes that reach the activity through their parent links.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import android.view.View
import com.orhanobut.logger.Logger
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.R
import no.evverio.teq.customViews.Old_ConfirmDialog
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.TRIP_STATUS_CLOSED
import no.evverio.teq.utils.TRIP_TYPE_FIXED
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The accept and reject buttons of a pending trip. Both act only after the server confirms the
 * trip's status still matches what this screen shows.
 */
class HideAllTripConductButtonAction(private val activity: FixedAssignmentDetailsActivity) {

    /**
     * Exposes the activity to the reject callback classes, which reach it by walking their parent
     * chains.
     */
    val parent: FixedAssignmentDetailsActivity get() = activity

    /**
     * Accept flow. It returns at once when the network is unavailable, and any refresh replaces
     * activity.model so that a later tap compares against the server's newer status.
     */
    operator fun invoke(scope: CoroutineScope, view: View?) {
        if (!activity.isNetworkAvailable()) return

        activity.showLoadingDialog()
        scope.doAsync{
            // A null from fetchOrFail ends the task here, before the UI-thread block runs.
            activity.startUpData = fetchOrFail(activity) { CustomRetrofitCall.getStatusUpData(activity) } ?: return@doAsync
            // Stored in the shared myVehiclePrimaryKey before the UI work reads the same
            // startUpData.
            myVehiclePrimaryKey = activity.startUpData.vehiclePrimaryKeyId
            uiThread {
                activity.dismissLoadingDialog()

                // the running trip is the one shown here
                if (activity.startUpData.runningTrip!=null &&activity.startUpData.runningTrip?.name == activity.model.name)
                {
                    if (activity.model.tourStatus == activity.startUpData.runningTrip?.tourStatus) // tour status matched
                    activity.presenter.requestToAcceptTripAPI(  // send accept request
                            activity.model.id,
                            activity.model.tripType.toLowerCase())// lower-case the trip type
                    else   // tour status not matched
                    {
                        // The status has changed, so the user is alerted, the server's running
                        // trip replaces model and is redrawn, and no accept request is sent.
                        activity.showAlartForTripUPdate(activity.startUpData.runningTrip!!)
                        activity.model = activity.startUpData.runningTrip!!
                        Logger.d("392")
                        activity.displayDetails(activity.model)
                    }
                }
                else  // no running trip, or a different one
                {
                    // first get details form server to get upto date details
                    activity.showLoadingDialog()
                    scope.doAsync {
                        // Needed when the running trip is absent or has another name, so this
                        // trip's own current status comes from its fixed-type details.
                        val newTripWithDetails = fetchOrFail(activity) { CustomRetrofitCall.getAssignmentDetailsData(activity.tripId, TRIP_TYPE_FIXED) } ?: return@doAsync
                        uiThread {
                            activity.dismissLoadingDialog()
                            // A closed trip stops location updates, while the status comparison
                            // below still decides whether to accept.
                            if(newTripWithDetails.tripStatus == TRIP_STATUS_CLOSED)
                                activity.stopLocationUpdateService()
                            if (activity.model.tourStatus  == newTripWithDetails.tourStatus) {// tour status matched
                                activity.presenter.requestToAcceptTripAPI(
                                        activity.model.id,
                                        activity.model.tripType.toLowerCase())
                            }
                            else{
                                activity.showAlartForTripUPdate(newTripWithDetails)
                                activity.model = newTripWithDetails
                                Logger.d("410")
                                activity.displayDetails(activity.model)
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Asks the user for a reject remark and, once the current running trip is confirmed, requests
     * the trip rejection
     */
    suspend fun reject(scope: CoroutineScope, view: View?) {
        // The dialog collects free text, and only its positive button continues the flow, through
        // RejectTripListener.
        Old_ConfirmDialog.Builder().setTitle(activity.getResourceText(R.string.remark))
            .setMessage(activity.getResourceText(R.string.please_enter_details))
            .setEnableUserInput(true)
            .setListener(RejectTripListener(this)).build()
            .show(activity.supportFragmentManager, "reject-reason")


    }
}

/**
 * OK of the reject remark dialog.
 */
class RejectTripListener(val parent: HideAllTripConductButtonAction) : Old_ConfirmDialog.Old_ConfirmDialogCallBacks {

    override fun onPositiveButtonClicked(userInput: String) {
        val activity = parent.parent
        if (!activity.isNetworkAvailable())
            return

        activity.showLoadingDialog()
        // Passing userInput into the task keeps the remark available to the later request steps.
        doAsync(task = RejectTripStatusFetch(this, userInput))
    }
}

/**
 * Background step of the reject flow that refreshes startUpData like the accept flow and then
 * posts RejectTripPositiveClick to the UI thread; a null fetch ends the flow.
 */
class RejectTripStatusFetch(val parent: RejectTripListener, val userInput: String) : (AnkoAsyncContext<RejectTripListener>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<RejectTripListener>) {
        val activity = parent.parent.parent
        activity.startUpData = context.fetchOrFail(activity) { CustomRetrofitCall.getStatusUpData(activity) } ?: return
        myVehiclePrimaryKey = activity.startUpData.vehiclePrimaryKeyId
        context.uiThread(RejectTripPositiveClick(this, context))
    }
}

/**
 * UI-thread step that mirrors the accept comparison but sends requestToRejectTripAPI with the
 * remark from parent.userInput.
 */
class RejectTripPositiveClick(val parent: RejectTripStatusFetch, private val context: AnkoAsyncContext<RejectTripListener>) : (RejectTripListener) -> Unit {

    override fun invoke(listener: RejectTripListener) {
        val activity = parent.parent.parent.parent
        activity.dismissLoadingDialog()
        // call rejection service
        if (activity.startUpData.runningTrip != null && activity.startUpData.runningTrip?.name == activity.model.name) {

            if (activity.model.tourStatus == activity.startUpData.runningTrip?.tourStatus) {


                activity.presenter.requestToRejectTripAPI(
                    activity.model.id,
                    activity.model.tripType.toLowerCase(),
                    parent.userInput
                )
            } else {
                // alert change of current trip status
                activity.showAlartForTripUPdate(activity.startUpData.runningTrip!!)

                // update new running trip in model
                activity.model = activity.startUpData.runningTrip!!
                activity.displayDetails(activity.model)

            }
        } else {
            // no matching running trip
            // check for current trip status

            activity.showLoadingDialog()

            // A second background fetch is chained on the same async context and handled by
            // RejectTripFetchCallback.
            context.doAsync(task = RejectTripFetchCallback(this))


        }
    }
}
