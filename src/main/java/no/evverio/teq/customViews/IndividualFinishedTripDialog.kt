/*
 * Displays a list of finished assignment details in a dialog with a close button, using
 * FixedAssignmentDataListAdapter in a vertical LinearLayoutManager. Builder collects the list and
 * build passes it to the private constructor. onCreate restores the list from saved state, and
 * onViewCreated then hands the current list to the adapter, so restoration happens before binding.
 */
package no.evverio.teq.customViews

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.logger.Logger

import no.evverio.teq.R
import no.evverio.teq.features.assignmentDetailsFixed.FixedAssignmentDataListAdapter
import no.evverio.teq.models.AssignmentDetailsModel

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * The constructor is private and receives the list directly, so instances come from Builder. The
 * list is kept in the saved state, so a dialog rebuilt by the fragment manager shows the same rows.
 */
@SuppressLint("ValidFragment")
class IndividualFinishedTripDialog private constructor(private var itemList: List<AssignmentDetailsModel.Details>) : DialogFragment() {

  /**
   * Used when the framework recreates the fragment; it starts with an empty list that onCreate
   * replaces from the saved bundle.
   */
  constructor() : this(arrayListOf())

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // With no saved bundle or no matching entry, the current list is kept, so a freshly built
    // dialog shows the builder's list. The cast does not check element types.
    @Suppress("UNCHECKED_CAST")
    itemList = savedInstanceState?.getSerializable("itemList") as? List<AssignmentDetailsModel.Details> ?: itemList
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // The list is copied into an ArrayList because putSerializable needs a Serializable value, and
    // ArrayList is one; the Details elements must also serialize for saving to succeed.
    outState.putSerializable("itemList", ArrayList(itemList))
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.dialog_fixed_trip_finish_list, container, false)
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    val closeImageView =
        requireView().findViewById<ImageView>(R.id.iv_finished_trip_list_close)
    closeImageView.onClick {
      dismiss()
    }

    val adapter =
        FixedAssignmentDataListAdapter(
            itemList,
            null
        )

    val tripList =
        requireView().findViewById<RecyclerView>(
            R.id.rv_finished_trip_list
        )
    tripList.layoutManager = LinearLayoutManager(activity)
    tripList.adapter = adapter

    Logger.d("Finished trip list size :   ${itemList.size}")
  }


  class Builder {

    /**
     * Defaults to empty, so calling build without setDataList gives a dialog with no rows.
     */
    private var dataList: List<AssignmentDetailsModel.Details> = arrayListOf()

    fun build(): IndividualFinishedTripDialog {
      return IndividualFinishedTripDialog(dataList)
    }

    fun setDataList(list: List<AssignmentDetailsModel.Details>): Builder {
      // Stores the caller's list reference without copying it, and returns this so calls can be
      // chained before build.
      dataList = list
      return this
    }
  }
}
