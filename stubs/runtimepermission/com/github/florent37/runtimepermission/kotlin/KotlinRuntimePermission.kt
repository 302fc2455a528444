// Stand-in for florent37 runtime-permission's kotlin extension (askPermission / onDeclined).
package com.github.florent37.runtimepermission.kotlin

import androidx.fragment.app.FragmentActivity
import com.github.florent37.runtimepermission.PermissionResult
import com.github.florent37.runtimepermission.requestPermissions

/** A pending request: the accepted block runs when all are granted, the onDeclined blocks otherwise. */
class KotlinRuntimePermission internal constructor(private val acceptedBlock: (PermissionResult) -> Unit) {
    private val declinedBlocks = mutableListOf<(PermissionResult) -> Unit>()
    private var answer: PermissionResult? = null

    fun onDeclined(block: (PermissionResult) -> Unit): KotlinRuntimePermission {
        declinedBlocks.add(block)
        answer?.let { if (!it.isAccepted) block(it) }
        return this
    }

    internal fun answer(result: PermissionResult) {
        answer = result
        if (result.isAccepted) acceptedBlock(result) else declinedBlocks.forEach { it(result) }
    }
}

/**
 * With no permissions, this stub runs acceptedblock at once; the library asks for all permissions
 * declared in the manifest.
 */
fun FragmentActivity.askPermission(vararg permissions: String, acceptedblock: (PermissionResult) -> Unit): KotlinRuntimePermission {
    val request = KotlinRuntimePermission(acceptedblock)
    requestPermissions(this, permissions) { request.answer(it) }
    return request
}
