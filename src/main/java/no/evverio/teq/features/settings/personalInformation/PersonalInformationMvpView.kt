/*
 * The view contract the presenter drives: filling in fetched personal details, and showing or
 * hiding the section that holds them.
 */
package no.evverio.teq.features.settings.personalInformation

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.UserPersonalInformationModel

interface PersonalInformationMvpView : MvpView {

    fun setPersonalInformation(t: UserPersonalInformationModel)

    fun setPersonalInformationVisibility(isVisible: Boolean)
}
