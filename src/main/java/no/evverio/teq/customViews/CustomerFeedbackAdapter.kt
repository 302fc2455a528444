/*
 * Shows feedback entries in a RecyclerView, where each entry in feedback.data becomes either a
 * header row or a rating row with five radio buttons. getItemViewType returns type 0 when the
 * entry's name is non-empty and type 1 otherwise. onCreateViewHolder inflates the layout for that
 * type, and the holder's constructor looks up only the views that layout contains.
 * onBindViewHolder must therefore repeat the same name test, so that it only touches fields set
 * for that holder.
 */
package no.evverio.teq.customViews

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import no.evverio.teq.R
import no.evverio.teq.models.response.EmailFeedbackModel

class CustomerFeedbackAdapter(
    var feedback: EmailFeedbackModel,
    var context: Context?
) : RecyclerView.Adapter<CustomerFeedbackAdapter.CustomerFeedbackViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerFeedbackViewHolder {
        val view: View
        if (viewType == 0) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.item_radio_feedback_head, parent, false)
        } else {
            view =
                    LayoutInflater.from(context).inflate(R.layout.item_radio_feedback, parent, false)
        }
        return CustomerFeedbackViewHolder(view, viewType)
    }

    override fun getItemCount(): Int {
        return feedback.data.size
    }

    override fun onBindViewHolder(holder: CustomerFeedbackViewHolder, position: Int) {
        // This test must match getItemViewType; if they disagreed, a holder would read a lateinit
        // view it never set and throw UninitializedPropertyAccessException.
        if(feedback.data[position].name.isNotEmpty()){
            holder.duringTheTripHeadTextView.text = feedback.data[position].name
        } else {
            holder.feedbackMessageTextView.text = feedback.data[position].title

            // Holders are recycled, so all five buttons are cleared first; otherwise a row reused
            // after showing rating 4 would keep that button checked. A rating outside 1..5, such
            // as 0, leaves every button unchecked.
            holder.firstRadioButton.isChecked = false
            holder.secondRadioButton.isChecked = false
            holder.thirdRadioButton.isChecked = false
            holder.fourthRadioButton.isChecked = false
            holder.fifthRadioButton.isChecked = false

            when (feedback.data[position].rating) {
                1 -> {
                    holder.firstRadioButton.isChecked = true
                }
                2 -> {
                    holder.secondRadioButton.isChecked = true
                }
                3 -> {
                    holder.thirdRadioButton.isChecked = true
                }
                4 -> {
                    holder.fourthRadioButton.isChecked = true
                }
                5 -> {
                    holder.fifthRadioButton.isChecked = true
                }
            }
        }


    }

    override fun getItemViewType(position: Int): Int {
        return if(feedback.data[position].name.isNotEmpty()){
            0
        } else{
            1
        }

    }

    class CustomerFeedbackViewHolder : RecyclerView.ViewHolder {
        lateinit var duringTheTripHeadTextView: TextView
        lateinit var firstRadioButton: RadioButton
        lateinit var secondRadioButton: RadioButton
        lateinit var thirdRadioButton: RadioButton
        lateinit var fourthRadioButton: RadioButton
        lateinit var fifthRadioButton: RadioButton
        lateinit var feedbackMessageTextView: TextView

        constructor(itemView: View) : super(itemView)

        /**
         * onCreateViewHolder uses this constructor. Type 0 sets only the header text view; any
         * other type sets the five radio buttons and the message view, and the remaining fields
         * stay uninitialized.
         */
        constructor(itemView: View, type: Int) : this(itemView) {
            if(type == 0) {
                duringTheTripHeadTextView =
                        itemView.findViewById(R.id.duringTheTripHeadTextView)
            } else {
                firstRadioButton = itemView.findViewById(R.id.firstRadio)
                secondRadioButton = itemView.findViewById(R.id.secondRadio)
                thirdRadioButton = itemView.findViewById(R.id.thirdRadio)
                fourthRadioButton = itemView.findViewById(R.id.fourthRadio)
                fifthRadioButton = itemView.findViewById(R.id.fifthRadio)
                feedbackMessageTextView = itemView.findViewById(R.id.feedbackMessageTextView)
            }
        }
    }
}
