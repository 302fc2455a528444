/*
 * Click handler for the PDF button that requests read and write external storage permissions. It
 * hands the outcome to the granted or the error consumer, each of which is given this object to
 * reach the activity.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.Manifest
import android.view.View

import com.github.florent37.runtimepermission.rx.RxPermissions

import kotlinx.coroutines.CoroutineScope

internal class PdfButtonClick(val activity: AssignmentDetailsNormalActivity) :
        Function2<CoroutineScope, View?, Unit> {
    override fun invoke(p1: CoroutineScope, p2: View?) {
        //request storage permissions before taking a map snapshot
        RxPermissions(activity)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(PdfStoragePermissionGranted(this), PdfStoragePermissionError(this))


    }
}
