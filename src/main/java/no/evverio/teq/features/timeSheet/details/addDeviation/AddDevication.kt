/*
 * A dialog fragment that only clears its window background before letting the base DialogFragment
 * create its view.
 */
package no.evverio.teq.features.timeSheet.details.addDeviation

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

class AddDevication : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a transparent window background, only the content view's own drawing shows, without
        // the default dialog frame.
        dialog?.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
