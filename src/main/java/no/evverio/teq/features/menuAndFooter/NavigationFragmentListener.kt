/*
 * Host callbacks for menu row selection and for touches on the rating bar.
 */
package no.evverio.teq.features.menuAndFooter

interface NavigationFragmentListener {
    fun OnNavigationMenuSelect(position: Int)
    fun onRatingBarClick(): Boolean
}
