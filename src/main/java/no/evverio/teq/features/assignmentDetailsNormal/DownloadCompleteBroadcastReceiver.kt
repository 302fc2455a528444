/*
 * Opens finished DownloadManager downloads in a viewer app. onReceive takes one download id from a
 * completion broadcast, or every id from a notification click, and passes each to
 * openDownloadedAttachment(Long). That method looks the id up and forwards successful downloads to
 * the Uri overload. The Uri overload picks a MIME type from the file extension and launches a
 * chooser, or shows a toast.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import no.evverio.teq.R
import no.evverio.teq.utils.context

class DownloadCompleteBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts with any other action, or a null intent, are ignored.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent?.action || DownloadManager.ACTION_NOTIFICATION_CLICKED == intent?.action) {
            if (DownloadManager.ACTION_NOTIFICATION_CLICKED == intent!!.action) {
                // A notification click can carry several ids; if the extra is missing, nothing is
                // opened.
                intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS)?.forEach { openDownloadedAttachment(it) }
            } else {
                // If the id extra is absent, 0 is passed on and looked up like any other id.
                openDownloadedAttachment(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0))
            }
        }
    }

    /**
     * Used to open the downloaded attachment.
     *
     * @param downloadId     Id of the downloaded file to open
     */
    fun openDownloadedAttachment(downloadId: Long) {
        // This uses the imported utils `context`, not the onReceive parameter.
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        val cursor = manager.query(query)
        // An empty cursor opens nothing, but the cursor is still closed below.
        if (cursor.moveToFirst()) {
            val downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            val downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
            val downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE))
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(Uri.parse(downloadLocalUri), downloadMimeType)
            }
        }
        cursor.close()
    }

    /**
     * Used to open the downloaded attachment.
     *
     * @param attachmentUri   Uri of the downloaded attachment to be opened
     * @param attachmentMimeType   MimeType of the downloaded attachment
     */
    fun openDownloadedAttachment(attachmentUri: Uri, attachmentMimeType: String) {
        val file = File(attachmentUri.path)
        // getUriForFile throws IllegalArgumentException when the file is outside the paths
        // configured for this authority.
        val uriForFile = FileProvider.getUriForFile(context, "no.evverio.teq.provider", file);
        val openAttachmentIntent = Intent(Intent.ACTION_VIEW, attachmentUri)
        openAttachmentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The media type set here is always replaced by one of the branches below, or the method
        // returns first.
        openAttachmentIntent.setDataAndType(uriForFile, attachmentMimeType)
        // Exceptions from the type checks or from startActivity, such as having no matching app,
        // are printed and not rethrown.
        try {
            if (getFileType(attachmentUri.path!!).contains("PDF", true)) {
                openAttachmentIntent.setDataAndType(uriForFile, "application/pdf")
            } else if (getFileType(attachmentUri.path!!).contains("jpeg", true) || getFileType(attachmentUri.path!!).contains("png", true) || getFileType(attachmentUri.path!!).contains("jpg", true)) {
                openAttachmentIntent.setDataAndType(uriForFile, "image/*")
            } else if (getFileType(attachmentUri.path!!).contains("txt", true)) {
                openAttachmentIntent.setDataAndType(uriForFile, "text/plain")
            } else {
                Toast.makeText(context, context.getString(R.string.attached_file_download_success), Toast.LENGTH_SHORT).show()
                return
            }
            val i = Intent.createChooser(openAttachmentIntent, "Open file")
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // NEW_TASK is needed to start an activity from a non-Activity context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the text after the last dot. With no dot, the whole string comes back, and
     * "/x.y/file" gives "y/file".
     */
    private fun getFileType(name: String): String {
        val parts = name.split(".")
        return parts[parts.size - 1]
    }
}
