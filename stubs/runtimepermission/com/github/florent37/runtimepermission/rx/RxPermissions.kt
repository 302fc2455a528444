// Stand-in for florent37 runtime-permission's rx wrapper (RxPermissions).
package com.github.florent37.runtimepermission.rx

import androidx.fragment.app.FragmentActivity
import com.github.florent37.runtimepermission.PermissionResult
import com.github.florent37.runtimepermission.requestPermissions
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {

    /** Emits the result and completes when all are granted; fails when any is declined. */
    fun request(vararg permissions: String): Observable<PermissionResult> =
        Observable.create { emitter ->
            requestPermissions(activity, permissions) { result ->
                if (result.isAccepted) {
                    emitter.onNext(result)
                    emitter.onComplete()
                } else {
                    emitter.onError(SecurityException("Permission declined: " + result.denied))
                }
            }
        }
}
