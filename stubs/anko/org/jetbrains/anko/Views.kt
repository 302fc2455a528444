// Stand-in for Anko commons' view helpers (org.jetbrains.anko): find, textColor, backgroundDrawable.
package org.jetbrains.anko

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

inline fun <reified T : View> View.find(id: Int): T = findViewById<T>(id)!!

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }
