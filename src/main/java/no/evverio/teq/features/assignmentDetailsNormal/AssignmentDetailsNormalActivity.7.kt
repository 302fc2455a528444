package no.evverio.teq.features.assignmentDetailsNormal

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import com.github.florent37.runtimepermission.PermissionResult
import com.github.florent37.runtimepermission.rx.RxPermissions
import com.google.android.gms.maps.OnMapReadyCallback
import com.itextpdf.text.Document
import com.itextpdf.text.Image
import com.itextpdf.text.pdf.PdfWriter
import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import me.grantland.widget.AutofitTextView
import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.customViews.Old_ConfirmDialog
import no.evverio.teq.features.assignmentDetailsFixed.FixedAssignmentDetailsActivity
import no.evverio.teq.features.assignmentDetailsNormal.addDeviation.AddDeviationDialog
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.AssignmentModel
import no.evverio.teq.models.AttachedFileModel
import no.evverio.teq.models.DeviationCategoryModel
import no.evverio.teq.services.LocationPushService
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.TRIP_STATUS_CLOSED
import org.jetbrains.anko.sdk25.coroutines.onClick

class AssignmentDetailsNormalActivity : BaseActivity(), NormalAssignmentMvpView, OnMapReadyCallback, ViaPointListAdapter.ViaPointListener {
    
    
    @Inject
    lateinit var presenter: NormalAssignmentPresenter<NormalAssignmentMvpView>
    
    private var model: AssignmentDetailsModel = AssignmentDetailsModel()
    
     override fun showAddDeviationDialog(categoryList: List<DeviationCategoryModel>) {
        val addDeviationDialogFragment = AddDeviationDialog()
        // The cast only succeeds when the caller passes an ArrayList at runtime; any other List
        // implementation throws ClassCastException.
        addDeviationDialogFragment.setCategoryList(categoryList as ArrayList<DeviationCategoryModel>)
        val args = Bundle()
        args.putInt(AppHelper.TRIP_ID, model.id)
        // The description joins name, customer, first and last via point; viaPointList must not be
        // empty or the index lookup throws.
        args.putString(AppHelper.TRIP_DESCRIPTION, model.name + ", " + model.customerName + ", " + model.viaPointList[0].place + ", " + model.viaPointList[model.viaPointList.size - 1].place)
        addDeviationDialogFragment.arguments = args
        addDeviationDialogFragment.show(supportFragmentManager, "add-deviation")
    }
    
    @SuppressLint("MissingPermission")
    override fun makePhoneCall(number: String) {
        
        // A denied or failed request goes to the second consumer, which shows the permission
        // message instead of calling.
        RxPermissions(this).request(Manifest.permission.CALL_PHONE).subscribe(object : Consumer<PermissionResult> {
            @Throws(Exception::class)
            override fun accept(permission: PermissionResult) {
                val callIntent = Intent(Intent.ACTION_CALL)
                callIntent.data = Uri.parse("tel: $number")
                // If no app handles ACTION_CALL, a toast is shown instead of starting the
                // activity.
                callIntent.resolveActivity(packageManager)?.let { startActivity(callIntent) } ?: showToast(getResourceText(R.string.message_call_app_not_found))
                
            }
        }, Consumer<Throwable> { showErrorMessage(getResourceText(R.string.permission_required_phone_call)) })
        
    }
    
    internal fun layoutToImage() {
        // Files are named after model.name in the public Downloads folder, so a second export of
        // the same trip overwrites the first.
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + model.name + ".jpg"
        val bitmap = getBitmapFromView()
        val imageFile = File(path)
        try {
            val fout = FileOutputStream(imageFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)
            fout.flush()
            fout.close()
            // The JPEG stream is closed before the PDF step because that step reads the image back
            // from the same path.
            convertImageToPdf(path)
        } catch (e: Exception) {
            dismissLoadingDialog()
            showToast(getResourceText(R.string.failed))
            Logger.e("Error:  " + e.message)
        } finally {
            val imageView = findViewById<ImageView>(R.id.iv_map_snapshot)
            imageView.visibility = View.GONE
        }
    }
    
    private fun convertImageToPdf(imagePath: String) {
        try {
            val filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + model.name + ".pdf"
            
            val document = Document()
            
            PdfWriter.getInstance(document, FileOutputStream(File(filepath)))
            
            document.open()
            
            val image = Image.getInstance(imagePath)
            
            // This is the width ratio as a percentage. On a 595x842 page with 36pt margins, the
            // usable area is 523x770, so a 1046-wide image gives 50.
            val scaler = ((document.pageSize.width - document.leftMargin()
                    - document.rightMargin() - 0) / image.width) * 100 // 0 means you have no indentation. If you have any, change it.
            
            // The smaller of the width and height percentages wins, so the whole snapshot fits on
            // one page with its aspect ratio kept. With the 50 above and a 3000-high image, the
            // height gives about 25.7, and that is used.
            image.scalePercent(Math.min(((document.pageSize.height - document.bottomMargin()
                    - document.topMargin() - 0) / image.height) * 100, scaler))
            
            image.alignment = (Image.MIDDLE or Image.TEXTWRAP)
            
            document.add(image)
            
            document.close()
            
            // The loading dialog is dismissed on both the success path and the catch path.
            dismissLoadingDialog()
            
            openPdfFileAction(filepath)
            
        } catch (e: Exception) {
            dismissLoadingDialog()
            showToast(getResourceText(R.string.failed))
            Logger.e("Error:  " + e.message)
        }
        
    }
    
    private fun openPdfFileAction(pdfFilePath: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val file = File(pdfFilePath)
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for this provider authority.
        val uri = FileProvider.getUriForFile(
                this,
                "no.evverio.teq.provider",
                file)
        intent.setDataAndType(uri, "application/pdf")
        // The read grant lets the viewer open the content URI, and NO_HISTORY keeps the viewer off
        // the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivity(Intent.createChooser(intent, getResourceText(R.string.open)))
    }
    
    private fun getBitmapFromView(): Bitmap {
        
        val v1 = findViewById<View>(2131296861)
        val scrollView = findViewById<NestedScrollView>(R.id.sv_of_details_activity)
        val totalHeight = scrollView.getChildAt(0).height
        // The bitmap is sized to the scroll view's full child, not the visible viewport, so
        // content scrolled off screen is captured too.
        val bitmap = Bitmap.createBitmap(scrollView.getChildAt(0).width, totalHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val background = scrollView.background
        // A background is painted first because JPEG has no alpha, and undrawn transparent pixels
        // would not come out white.
        if (background != null)
            background.draw(canvas)
        else
            canvas.drawColor(Color.WHITE)
        v1.draw(canvas)
        
        return bitmap
    }
    
    override fun displayAttachFile(model: AttachedFileModel) {
        
        var intent: Intent = Intent()
        intent.action = Intent.ACTION_VIEW
        
        // A "data" attachment is a local file opened through the FileProvider; anything else is
        // fetched from model.url.
        if (model.type == "data") {
            
            val file = File(model.filePath)
            
            val uri = FileProvider.getUriForFile(
                    this,
                    "no.evverio.teq.provider",
                    file)
            
            // The check is a case-insensitive substring match on the last dot-separated segment,
            // so "scan.final.PDF" opens as PDF.
            if (getFileType(model.name).contains("PDF", true)) {
                
                intent.setDataAndType(uri, "application/pdf")
                
                
            } else if (getFileType(model.name).contains("jpeg", true) || getFileType(model.name).contains("png", true) || getFileType(model.name).contains("jpg", true)) {
                
                intent.setDataAndType(uri, "image/*")
                
            } else if (getFileType(model.name).contains("txt", true)) {
                
                intent.setDataAndType(uri, "text/plain")
                
            } else {
                
                // Extensions other than pdf, image or txt only show a toast and open nothing.
                showToast(getResourceText(R.string.attached_file_download_success))
                return
            }
            
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
            
            RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(object : Consumer<PermissionResult> {
                @Throws(Exception::class)
                override fun accept(permission: PermissionResult) {
                    
                    val chooser = Intent.createChooser(intent, getResourceText(R.string.open))
                    // The read grant is set on the chooser as well, so the app picked from it
                    // receives access to the URI.
                    chooser.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    startActivity(chooser)
                }
            }, Consumer<Throwable> {
                showErrorMessage(getString(R.string.storage_permission_require))
            })
            
            
        } else {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(model.url))
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
            RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(object : Consumer<PermissionResult> {
                @Throws(Exception::class)
                override fun accept(permission: PermissionResult) {
                    val uri = Uri.parse(model.url)
                    registerReceiver(DownloadCompleteBroadcastReceiver(), IntentFilter(DownloadManager.ACTION_VIEW_DOWNLOADS))
                    registerReceiver(DownloadCompleteBroadcastReceiver(), IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED))
                    
                    //Setting up request
                    val request = DownloadManager.Request(uri)
                    request.setTitle(model.name)
                    request.setDescription("Downloading attachment..")
                    request.allowScanningByMediaScanner()
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    // The download lands in public Downloads under model.name, which also becomes
                    // its file name.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, model.name)
                    val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    manager.enqueue(request)
                }
            }, Consumer<Throwable> {
                showErrorMessage(getString(R.string.storage_permission_require))
            })
            
        }
    }
    
    private fun getFileType(name: String): String {
        // Example: "a.b.txt" gives "txt". A name with no dot returns the whole name.
        val splitedName = name.split(".")
        return splitedName[splitedName.size - 1]
    }
    

    override fun showStartNewTripButton(nextTripModel: AssignmentModel) {
        findViewById<TextView>(R.id.tv_assignment_details_trip_status).text = getResourceText(R.string.message_new_trip)
        val startNewTripView = findViewById<AutofitTextView>(R.id.tv_start_new_trip)
        startNewTripView.visibility = View.VISIBLE
        startNewTripView.onClick { startNewTrip(nextTripModel) }
    }
    fun showAlartForTripUPdate(tripDetails: AssignmentDetailsModel) {
        // A closed trip stops location updates before the warning; any other status only warns.
        if (tripDetails.tripStatus == TRIP_STATUS_CLOSED) {
            stopLocationUpdateService()
            showWarningDialog(getResourceText(R.string.warning), getResourceText(R.string.trip_close_msg))
        } else {
            showWarningDialog(getResourceText(R.string.warning), getResourceText(R.string.your_trip_start_or_update))
        }
    }
    
    override fun closeScreen() {
        finish()
    }
    
    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }
    
    override fun startNewTrip(nextTripModel: AssignmentModel) {
        
        // Location pushing stops before the next trip opens, and finish() keeps this trip off the
        // back stack.
        stopService(Intent(this, LocationPushService::class.java))
        // Fixed trips open their own screen; every other type reopens this activity with the new
        // id and name.
        if (nextTripModel.tripType == AppHelper.TRIP_TYPE_FIXED) {
            val intent = Intent(this, FixedAssignmentDetailsActivity::class.java)
            intent.putExtra(AppHelper.TRIP_ID, nextTripModel.id)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent(this, AssignmentDetailsNormalActivity::class.java)
            intent.putExtra(AppHelper.TRIP_ID, nextTripModel.id)
            intent.putExtra(AppHelper.TRIP_NAME, nextTripModel.name)
            startActivity(intent)
            finish()
        }
    }


    override fun showAlert(status: String) {
        // This default message is shown for every status except "engaged".
        var errorMessage = "Vehicle assign failed"

        if (status == "engaged") {
            errorMessage = getString(R.string.vehicle_engaged)
        }
        Old_ConfirmDialog.Builder().isConfirmationDialog(true)
                .setPositiveButtonText(getString(R.string.ok))
                .setMessage(errorMessage).setCancelAble(true).build()
                .show(supportFragmentManager.beginTransaction(), "vehicle engaged")

    }

}
