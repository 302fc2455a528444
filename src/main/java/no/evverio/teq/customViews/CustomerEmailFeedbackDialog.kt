/*
 * Shows one customer's email feedback for a trip: the name, trip id, trip date, average score with
 * a colored background, and a list of feedback entries. All values come from the arguments Bundle,
 * which onCreate keeps in argument. Each getter reads one key and falls back to an empty or zero
 * value if reading throws. onViewCreated fills the views from those getters and hands the feedback
 * model to CustomerFeedbackAdapter in a vertical list. The dialog closes from the close icon and
 * also whenever it is paused.
 */
package no.evverio.teq.customViews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import no.evverio.teq.R
import no.evverio.teq.models.response.EmailFeedbackModel
import no.evverio.teq.utils.convertLocalDateToLocalWeekString
import no.evverio.teq.utils.parseUtcToDateTimeWithoutT

class CustomerEmailFeedbackDialog : DialogFragment(){

    lateinit var argument: Bundle

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        // The dialog must be created with an arguments Bundle; without one this throws.
        argument = arguments!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_message, container, false)
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.customerNameTextView)
            .text = getCustomerName()

        requireView().findViewById<TextView>(R.id.tripIdTextView)
            .text = getTripId()

        // The trip date string is parsed by parseUtcToDateTimeWithoutT and then formatted by
        // convertLocalDateToLocalWeekString; an empty string from getTripDate goes through the
        // same chain.
        requireView().findViewById<TextView>(R.id.tripDateTextView)
            .text = convertLocalDateToLocalWeekString(getTripDate().parseUtcToDateTimeWithoutT())

        requireView().findViewById<TextView>(R.id.averageScoreTextView)
            .text = getAverageScore().toString()

        requireView().findViewById<TextView>(R.id.averageScoreTextView)
            .apply {
                // Scores from 0.00 up to below 3.00 are red and 3.00–5.00 blue; anything else, such as a negative
                // or above-five value, falls to green. The 0.0 default therefore shows red.
                background = when (getAverageScore()) {
                    in 0.00..Math.nextAfter(3.00, 0.0) -> {
                        resources.getDrawable(R.drawable.bg_red_oval)
                    }
                    in 3.00..5.00 -> {
                        resources.getDrawable(R.drawable.bg_blue_oval)
                    }
                    else -> {
                        resources.getDrawable(R.drawable.bg_green_oval)
                    }
                }
            }

        requireView().findViewById<RecyclerView>(R.id.customerFeedbackRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@CustomerEmailFeedbackDialog.context)
            // Needs an attached activity, since activity!! throws when the fragment has none.
            adapter = CustomerFeedbackAdapter(getFeedback(), activity!!.applicationContext)
            adapter?.notifyDataSetChanged()
        }

        requireView().findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Pausing dismisses the dialog, so it does not stay open once the host is paused.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }

    private fun getFeedback(): EmailFeedbackModel{
        return try{
            // A missing key gives null, and casting null to the non-null type throws; the catch
            // then returns an empty EmailFeedbackModel.
            argument.getSerializable("feedback") as EmailFeedbackModel
        }catch (e: Exception){
            e.printStackTrace()
            EmailFeedbackModel()
        }
    }

    private fun getAverageScore(): Double{
        return try{
            // A missing key, or a value stored under another type, yields 0.0 rather than
            // throwing.
            argument.getDouble("average_score", 0.0)
        }catch (e: Exception){
            e.printStackTrace()
            0.0
        }
    }

    private fun getTripDate(): String{
        return try{
            argument.getString("trip_date", "")
        }catch (e: Exception){
            e.printStackTrace()
            ""
        }
    }

    private fun getTripId(): String{
        return try{
            // Reads arguments directly instead of argument; both refer to the same Bundle once
            // onCreate has run.
            arguments!!.getString("trip_id", "")
        }catch (e: Exception){
            e.printStackTrace()
            ""
        }
    }

    private fun getCustomerName(): String{
        return try{
            argument.getString("customer_name", "")
        }catch (e: Exception){
            e.printStackTrace()
            ""
        }
    }
}
