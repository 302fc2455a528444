// Stand-in for Anko commons' view helpers (org.jetbrains.anko): find, textColor, backgroundDrawable, indeterminateProgressDialog.
package org.jetbrains.anko

import android.app.ProgressDialog
import android.content.Context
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

/** Shows and returns a spinner dialog with the message. */
@Suppress("DEPRECATION")
fun Context.indeterminateProgressDialog(message: CharSequence?): ProgressDialog =
    ProgressDialog(this).apply {
        isIndeterminate = true
        setMessage(message)
        show()
    }
