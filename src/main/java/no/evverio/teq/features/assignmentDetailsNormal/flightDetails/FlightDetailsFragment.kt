/*
 * Shows a flight lookup dialog: once the view exists it asks the presenter for airports, fills a
 * spinner with their names, and on submit asks for flight details by the chosen airport's IATA
 * code and the flight number. Three view callbacks then drive the screen: showAirportOption fills
 * the selection step, showFlightDetails swaps it for the result rows, and setAirlineName fills the
 * airline row. airportList is the shared state linking them, since spinner positions are used as
 * indexes into it. The presenter is injected and attached in onCreateView and detached in
 * onDestroyView, so presenter calls belong between those two points.
 */
package no.evverio.teq.features.assignmentDetailsNormal.flightDetails

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import javax.inject.Inject

import me.grantland.widget.AutofitTextView

import no.evverio.teq.R
import no.evverio.teq.base.BaseDialogFragment
import no.evverio.teq.customViews.CustomSpinnerAdapter
import no.evverio.teq.models.AirportModel
import no.evverio.teq.models.FlightDetailsModel
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.parseUtcToDateTime

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * The flight number travels through the private constructor rather than the arguments bundle, so
 * instances come from Builder; it is kept in the saved instance state.
 */
@SuppressLint("ValidFragment")
class FlightDetailsFragment private constructor(private var flightNumber: String) : BaseDialogFragment(), FlightDetailsMvpView {

    /**
     * Filled in the same order as the spinner's name list, so a spinner position picks the
     * matching airport here.
     */
    private val airportList = ArrayList<AirportModel>()
    @Inject lateinit var presenter: FlightDetailsPresenter<FlightDetailsMvpView>

    /**
     * Lets the framework recreate the fragment with no arguments; flightNumber stays empty until
     * onCreate restores it from saved state.
     */
    constructor() : this("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation there is no saved bundle, so the constructor value is kept; after
        // recreation the stored value replaces the empty default.
        flightNumber = savedInstanceState?.getString("flightNumber") ?: flightNumber
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("flightNumber", flightNumber)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection must come before attachView, because presenter is lateinit and reading it
        // earlier throws UninitializedPropertyAccessException.
        fragmentComponent.inject(this)
        presenter.attachView(this)
        return inflater.inflate(R.layout.fragment_flight_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title row stays hidden during airport selection; showFlightDetails makes it visible
        // again.
        requireView().findViewById<LinearLayout>(R.id.layout_title).visibility = View.GONE
        // For example, flight number "AB123" gives "Flight number :  AB123".
        requireView().findViewById<AutofitTextView>(R.id.tv_dialog_flight_details_title).text = "Flight number :  " + flightNumber

        // The airport list comes back through showAirportOption, which builds the selection step.
        presenter.requestForAirportList()
        requireView().findViewById<ImageView>(R.id.iv_flight_details_close).onClick { dismiss() }
    }

    override fun onDestroyView() {
        // Answers that come after this reach no view, so the loading dialog is closed here.
        dismissLoadingDialog()
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * Each airport is copied into airportList and its name into a parallel list at the same index,
     * before the detach check, so airportList grows even when nothing is shown.
     */
    override fun showAirportOption(response: List<AirportModel>) {
        val airportNameList = ArrayList<String>()
        for (i in 0 until response.size){
            airportList.add(response[i])
            airportNameList.add(response[i].name)
        }

        // The response may arrive after the fragment has been detached, in which case nothing is shown.
        if (activity == null || view == null) return
        val customSpinnerAdapter = CustomSpinnerAdapter(activity!!, airportNameList)
        requireView().findViewById<Spinner>(R.id.sp_airport_selection).adapter = customSpinnerAdapter
        requireView().findViewById<LinearLayout>(R.id.layout_airport_selection).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_title).visibility = View.GONE

        // The submit handler reads the selection only when clicked, so it uses whatever airport is
        // chosen at that moment.
        requireView().findViewById<AutofitTextView>(R.id.tv_airport_submit).onClick {
            val position = requireView().findViewById<Spinner>(R.id.sp_airport_selection).selectedItemPosition
            // Rejects -1 (no selection) and any position beyond the list, so an empty spinner
            // sends no request.
            if (position < 0 || position >= airportList.size) return@onClick
            val airport = airportList[position]
            presenter.requestForFlightDetails(airport.iataCode, flightNumber)
        }

        requireView().findViewById<AutofitTextView>(R.id.tv_close).onClick { dismiss() }
    }

    /**
     * Always reveals the footer and title, hides airport selection and shows the unavailable text;
     * only a non-null model hides that text again. Each row whose source field is non-empty then
     * has its layout and divider made visible together.
     */
    override fun showFlightDetails(flightDetailsModel: FlightDetailsModel?) {
        requireView().findViewById<View>(R.id.flight_details_footer).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_title).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_airport_selection).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_flight_details_unavailable).visibility = View.VISIBLE

        if (flightDetailsModel == null) requireView().findViewById<TextView>(R.id.tv_flight_details_unavailable).visibility = View.VISIBLE
        if (flightDetailsModel != null) {

            requireView().findViewById<TextView>(R.id.tv_flight_details_unavailable).visibility = View.GONE
            if (flightDetailsModel.domInt.isNotEmpty()) {
                // Only the first character counts: 'D' is domestic, 'I' international, and any
                // other, such as 'S' or 'X', falls to schengen; "INT" gives international.
                when (flightDetailsModel.domInt[0]) {
                    'D' -> requireView().findViewById<AutofitTextView>(R.id.tv_flight_type).text = getResourceText(R.string.domestic)
                    'I' -> requireView().findViewById<AutofitTextView>(R.id.tv_flight_type).text = getResourceText(R.string.international)
                    else -> requireView().findViewById<AutofitTextView>(R.id.tv_flight_type).text = getResourceText(R.string.schengen)
                }
                requireView().findViewById<LinearLayout>(R.id.layout_flight_type).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.divider_flight_type).visibility = View.VISIBLE
            }

            if (flightDetailsModel.timeString.isNotEmpty()) {
                // The UTC time string is parsed and shown as day.month.year, weekday, then the
                // time in TIME_PATTERN_HOUR_MINUTES.
                val stringFromDate = getStringFromDate(parseUtcToDateTime(flightDetailsModel.timeString), "dd.MM.yyyy EEE $TIME_PATTERN_HOUR_MINUTES")
                requireView().findViewById<AutofitTextView>(R.id.tv_flight_scheduled_departure).text = stringFromDate
                // Matched case-insensitively, so "A" and "a" both mean arrival; values other than
                // a, d or c leave the title text as it was.
                when (flightDetailsModel.arr.toLowerCase()) {
                    "a" -> requireView().findViewById<AutofitTextView>(R.id.tv_flight_scheduled_title).text = getResourceText(R.string.scheduled_arrival)
                    "d" -> requireView().findViewById<AutofitTextView>(R.id.tv_flight_scheduled_title).text = getResourceText(R.string.scheduled_departure)
                    "c" -> requireView().findViewById<AutofitTextView>(R.id.tv_flight_scheduled_title).text = getResourceText(R.string.scheduled_canceled)
                }
                requireView().findViewById<LinearLayout>(R.id.layout_flight_scheduled).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.divider_flight_scheduled).visibility = View.VISIBLE
            }

            // An empty code or "E" keeps the status row hidden; an unknown code shows the row with
            // an empty title.
            if (flightDetailsModel.statusCode.isNotEmpty() && flightDetailsModel.statusCode != "E") {
                when (flightDetailsModel.statusCode) {
                    "D" -> requireView().findViewById<AutofitTextView>(R.id.tv_flight_status_title).text = getResourceText(R.string.departed)
                    "A" -> requireView().findViewById<AutofitTextView>(R.id.tv_flight_status_title).text = getResourceText(R.string.arrived)
                    "C" -> requireView().findViewById<AutofitTextView>(R.id.tv_flight_status_title).text = getResourceText(R.string.cancelled)
                    else -> requireView().findViewById<AutofitTextView>(R.id.tv_flight_status_title).text = ""
                }

                // The status time is optional; without it the time view keeps its previous text.
                if (flightDetailsModel.statusTime.isNotEmpty()) {
                    val stringFromDate = getStringFromDate(parseUtcToDateTime(flightDetailsModel.statusTime), "dd.MM.yyyy EEE $TIME_PATTERN_HOUR_MINUTES")
                    requireView().findViewById<AutofitTextView>(R.id.tv_flight_status_time).text = stringFromDate
                }

                requireView().findViewById<LinearLayout>(R.id.layout_flight_departed).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.divider_flight_departed).visibility = View.VISIBLE
            }

            if (flightDetailsModel.airLine.isNotEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.layout_flight_airline).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.divider_flight_airline).visibility = View.VISIBLE
                // Only the airline code is known here; the readable name is written later through
                // setAirlineName.
                presenter.requestForAirlineName(flightDetailsModel.airLine)
            }

            if (flightDetailsModel.airport.isNotEmpty()) {
                // The airport field only decides whether the row appears; the name shown comes
                // from the spinner's current selection, looked up in airportList.
                val airport = airportList[requireView().findViewById<Spinner>(R.id.sp_airport_selection).selectedItemPosition]
                requireView().findViewById<AutofitTextView>(R.id.tv_flight_airport).text = airport.name
                requireView().findViewById<LinearLayout>(R.id.layout_flight_airport).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.divider_flight_airport).visibility = View.VISIBLE
            }

            if (flightDetailsModel.gate.isNotEmpty()) {
                requireView().findViewById<AutofitTextView>(R.id.tv_flight_gate).text = flightDetailsModel.gate
                requireView().findViewById<LinearLayout>(R.id.layout_flight_gate).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.divider_flight_gate).visibility = View.VISIBLE
            }

            if (flightDetailsModel.delayed.isNotEmpty()) {
                // "y" in any case means yes; any other non-empty value shows no.
                when (flightDetailsModel.delayed.toLowerCase()) {
                    "y" -> requireView().findViewById<AutofitTextView>(R.id.tv_flight_delayed).text = getResourceText(R.string.yes)
                    else -> requireView().findViewById<AutofitTextView>(R.id.tv_flight_delayed).text = getResourceText(R.string.no)
                }
                requireView().findViewById<LinearLayout>(R.id.layout_flight_delayed).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.divider_flight_delayed).visibility = View.VISIBLE
            }
        }
    }

    override fun setAirlineName(name: String) {
        requireView().findViewById<AutofitTextView>(R.id.tv_flight_airline).text = name
    }


    /**
     * Builds the fragment through the private constructor; without setFlightNumber the flight
     * number is an empty string.
     */
    class Builder {
        private var number: String = ""

        fun setFlightNumber(num: String): Builder {
            number = num
            return this
        }

        fun build(): FlightDetailsFragment {
            // The number is passed straight to the constructor; onSaveInstanceState keeps it
            // across recreation.
            return FlightDetailsFragment(number)
        }
    }
}
