/*
 * Mutable state of one menu row, which the adapter changes in place.
 */
package no.evverio.teq.features.menuAndFooter

import no.evverio.teq.R

class NavigationMenuItemModel{
    var name = ""
    var iconId = R.drawable.oslo_bus_logo
    var notificationCount = 0
    var selectedIconId = R.drawable.oslo_bus_logo
    var isSelected = false
}
