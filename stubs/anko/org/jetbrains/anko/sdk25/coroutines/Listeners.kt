// Stand-in for Anko sdk25-coroutines' listener helpers (org.jetbrains.anko.sdk25.coroutines): suspend click/touch handlers.
package org.jetbrains.anko.sdk25.coroutines

import android.view.MotionEvent
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Each click launches handler on the main dispatcher with the clicked view. */
fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v -> CoroutineScope(Dispatchers.Main).launch { handler(v) } }
}

/** Each touch event launches handler on the main dispatcher; the event is not consumed. */
fun View.onTouch(handler: suspend CoroutineScope.(v: View, event: MotionEvent) -> Unit) {
    setOnTouchListener { v, event ->
        CoroutineScope(Dispatchers.Main).launch { handler(v, event) }
        false
    }
}
