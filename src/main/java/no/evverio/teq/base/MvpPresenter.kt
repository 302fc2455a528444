/*
 * Lifecycle contract for presenters: attach a view, detach it, pause.
 */
package no.evverio.teq.base

interface MvpPresenter<V : MvpView> {

    fun attachView(mvpView: V)

    fun detachView()

    fun onPause()
}
