// Stand-in for florent37 runtime-permission's core (PermissionResult and the request to Android).
package com.github.florent37.runtimepermission

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicInteger

/** Android's answer to one request: the permissions it granted and those it did not. */
class PermissionResult(val accepted: List<String>, val denied: List<String>) {
    val isAccepted: Boolean get() = denied.isEmpty()
}

private val requestCount = AtomicInteger()

/**
 * Asks Android for those of permissions not yet granted and calls onResult once with its answer.
 * When all are granted already, onResult runs at once without a request.
 */
internal fun requestPermissions(activity: FragmentActivity, permissions: Array<out String>, onResult: (PermissionResult) -> Unit) {
    val missing = permissions.filter {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) {
        onResult(PermissionResult(permissions.toList(), emptyList()))
        return
    }
    var launcher: ActivityResultLauncher<Array<String>>? = null
    launcher = activity.activityResultRegistry.register(
        "runtimepermission#" + requestCount.incrementAndGet(),
        ActivityResultContracts.RequestMultiplePermissions()
    ) { answer ->
        launcher?.unregister()
        val denied = missing.filter { answer[it] != true }
        onResult(PermissionResult(permissions.filter { it !in denied }, denied))
    }
    launcher.launch(missing.toTypedArray())
}
