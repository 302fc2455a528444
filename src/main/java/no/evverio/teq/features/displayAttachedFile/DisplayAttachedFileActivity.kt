/*
 * Shows either a signature text or a downloaded attached file, chosen by the "attached_type"
 * intent extra. On create it injects and attaches the presenter. For "file" it asks the presenter
 * to fetch the file, and the presenter calls back displayAttachedFile. That method renders PDFs in
 * the PDF viewer and any other file as an image in the WebView. It then offers sharing through a
 * FileProvider content URI.
 */
package no.evverio.teq.features.displayAttachedFile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.MimeTypeMap

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import java.io.File

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_display_attached_file.*

import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.models.AttachedFileModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.TEMP_FILE_DIR

import org.jetbrains.anko.sdk25.coroutines.onClick

class DisplayAttachedFileActivity : BaseActivity(), DisplayAttachedFileMvpView,
    ActivityCompat.OnRequestPermissionsResultCallback {

    @Inject lateinit var presenter: DisplayAttachedFilePresenter<DisplayAttachedFileMvpView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppHelper.isHomeScreen = false
        // Injection must come first because presenter is lateinit and is used on the next line.
        activityComponent.inject(this)
        // Attach before any request, since the presenter dereferences its view with !! when
        // requestForAttachedFile runs.
        presenter.attachView(this)

        setContentView(R.layout.activity_display_attached_file)

        iv_back_attached_file.onClick { finish() }

        // Any other type value leaves only the back button working, with nothing shown.
        when (getAttachedType()) {
            "sign" -> showSign(getSign())
            "file" -> presenter.requestForAttachedFile(getTripName(), getAttachedFileSequenceNumber())
        }
    }

    override fun getAttachedType(): String = intent.extras.getString("attached_type")

    override fun getTripName(): String = intent.extras.getString("tripName")

    override fun getAttachedFileSequenceNumber(): Int = intent.extras.getInt("sequence")

    override fun getSign(): String = intent.extras.getString("sign")

    override fun showSign(name: String) {
        wv_attached_file.visibility = View.GONE
        tv_sign.visibility = View.VISIBLE
        tv_sign.text = name
    }

    override fun displayAttachedFile(model: AttachedFileModel) {
        tv_sign.visibility = View.GONE

        wv_attached_file.settings.javaScriptEnabled = true
        wv_attached_file.settings.builtInZoomControls = true

        val filepath = "file://${model.filePath}"

        // The comparison ignores case, so "report.Pdf" yields "Pdf" and still opens in the PDF
        // viewer.
        if (getFileType(model.name).contains("PDF", true)) {
            pdf_viewer.visibility = View.VISIBLE
            val file = Uri.parse(filepath)
            pdf_viewer.fromUri(file).load()
        } else {
            // Non-PDF files are embedded as an img tag in generated HTML, loaded relative to
            // TEMP_FILE_DIR.
            val htmlData = "<html><body><selection><img src=" + "\"" + filepath + "\"" + " align=left></body></html>"
            wv_attached_file.loadDataWithBaseURL(TEMP_FILE_DIR, htmlData, "text/html", "utf-8", "")
            wv_attached_file.visibility = View.VISIBLE
        }
        iv_attached_file_share.visibility = View.VISIBLE
        // Sharing is enabled only after a file is displayed, so the signature mode never shows the
        // share button.
        iv_attached_file_share.onClick { shareAttachedFile(model) }
    }

    /**
     * Returns the text after the last dot, e.g. "scan.v2.jpg" gives "jpg"; a name without a dot is
     * returned whole.
     */
    private fun getFileType(name: String): String {
        val fileExtension: List<String> = name.split(".")
        return fileExtension[fileExtension.size - 1]
    }

    override fun shareAttachedFile(model: AttachedFileModel) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        val shareFile = File(model.filePath).absolutePath
        // FileProvider only builds the URI when this authority matches a provider the app
        // declares, and when the file lies under one of its configured paths.
        val uriFile = FileProvider.getUriForFile(this, "no.evverio.teq.provider", File(shareFile))

        val fileExtension: List<String> = model.filePath.split(".")
        // The MIME type comes from the path's extension, e.g. "jpg" gives "image/jpeg"; an unknown
        // extension gives null.
        shareIntent.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension[fileExtension.size - 1])
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriFile)
        // The receiving app can read the content URI only because of this grant.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(shareIntent, "Share through"))
    }
}
