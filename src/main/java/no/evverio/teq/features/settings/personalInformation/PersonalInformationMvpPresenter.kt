/*
 * Declares the presenter contract: a single request for the user's personal information.
 */
package no.evverio.teq.features.settings.personalInformation

import no.evverio.teq.base.MvpPresenter

interface PersonalInformationMvpPresenter<V : PersonalInformationMvpView> : MvpPresenter<V> {
    fun requestForPersonalInformation()
}
