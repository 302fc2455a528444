/*
 * Holds the attached view between attachView and detachView; onPause does nothing unless a
 * subclass overrides it.
 */
package no.evverio.teq.base

open class BasePresenter<V: MvpView> : MvpPresenter<V> {

    var mvpView: V? = null

    override fun attachView(mvpView: V) {
        this.mvpView = mvpView
    }

    override fun detachView() {
        mvpView = null
    }

    override fun onPause() {

    }
}
