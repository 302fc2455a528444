/*
 * Shows the personal details on the settings screen and lets the user fold that section open or
 * closed. The fragment injects and attaches its presenter while creating the view, then asks it
 * for data once the view exists. The result comes back through the view contract and fills the
 * text fields and the profile photo. The open/close icon switches the details layout between
 * visible and gone, and swaps its arrow drawable to match.
 */
package no.evverio.teq.features.settings.personalInformation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import javax.inject.Inject

import me.grantland.widget.AutofitTextView

import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment
import no.evverio.teq.models.UserPersonalInformationModel
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.getUserSession

import org.jetbrains.anko.sdk25.coroutines.onClick

class PersonalSettingsFragment : BaseFragment(), PersonalInformationMvpView {

    @Inject
    lateinit var presenter: PersonalInformationPresenter<PersonalInformationMvpView>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Injection must happen before attachView, because presenter is lateinit and reading it
        // earlier would throw.
        fragmentComponent.inject(this)
        presenter.attachView(this)
        return inflater.inflate(R.layout.fragment_personal_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each time the view is created, the data is requested again.
        presenter.requestForPersonalInformation()
        getView()!!.findViewById<ImageView>(R.id.iv_personal_info_open).onClick {
            val v = getView()!!.findViewById<LinearLayout>(R.id.layout_personal_information) as LinearLayout
            // The current visibility decides the next state: VISIBLE collapses to GONE, and
            // anything else (GONE or INVISIBLE) expands.
            if (v.visibility == View.VISIBLE) {
                setPersonalInformationVisibility(false)
            } else {
                setPersonalInformationVisibility(true)
            }
        }
    }

    override fun setPersonalInformation(model: UserPersonalInformationModel) {
        // A result can arrive after the view is gone, so a null view is skipped instead of
        // dereferenced.
        if (getView() == null) return
        (getView()!!.findViewById<AutofitTextView>(R.id.tv_profile_mobil) as AutofitTextView).text = model.mobile
        (getView()!!.findViewById<AutofitTextView>(R.id.tv_profile_address) as AutofitTextView).text = model.address
        (getView()!!.findViewById<AutofitTextView>(R.id.tv_profile_emergency_contact) as AutofitTextView).text = model.emergencyContact
        // Only the year of the hiring date is shown, appended to the hiring-date label after a
        // space. Without a date, the field keeps its earlier text.
        if (model.hiringDate != null)
            (getView()!!.findViewById<AutofitTextView>(R.id.tv_user_profile_hiring_date) as AutofitTextView).text = getResourceText(R.string.message_hiring_date).plus(" ").plus(model.hiringDate.getStringFromDate("yyyy"))
        (getView()!!.findViewById<AutofitTextView>(R.id.tv_user_profile_name) as AutofitTextView).text = model.name
        try {
            // The photo URL comes from the session, not from the model. The blank avatar is used
            // as the placeholder, on load errors, and when the load call throws.
            Picasso.get().load(getUserSession().profilePhotoUrl).placeholder(R.drawable.ic_user_pic_blank).error(R.drawable.ic_user_pic_blank).into(getView()!!.findViewById<CircleImageView>(R.id.iv_user_photo) as CircleImageView)
        } catch (e: Exception) {
            (getView()!!.findViewById<CircleImageView>(R.id.iv_user_photo)).setImageResource(R.drawable.ic_user_pic_blank)
        }

    }

    override fun setPersonalInformationVisibility(isVisible: Boolean) {

        // The icon and the layout change together, so the arrow matches whether the details are
        // shown.
        if (isVisible) {
            getView()!!.findViewById<ImageView>(R.id.iv_personal_info_open).setImageResource(R.drawable.ic_circle_drop_up)
            (getView()!!.findViewById<LinearLayout>(R.id.layout_personal_information) as LinearLayout).setVisibility(View.VISIBLE)
        } else {
            getView()!!.findViewById<ImageView>(R.id.iv_personal_info_open).setImageResource(R.drawable.ic_circle_drop_down)
            (getView()!!.findViewById<LinearLayout>(R.id.layout_personal_information) as LinearLayout).setVisibility(View.GONE)
        }

    }
}
