/*
 * Opens the attached-file screen twice with hand-built intents. The first uses attached_type
 * "sign" to show a sign text and close by the back arrow. The second uses attached_type "file" to
 * fetch trip T-102's attachment 1, show it in the web view and share it. The storage root and the
 * png mime type are set before either screen starts. The share step reads the chosen file back
 * through the content resolver's name and size columns.
 */
package no.evverio.teq.features.displayAttachedFile

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.features.Driver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class DisplayAttachedFileTest {

    @Test
    fun theTripsSignAndAnAttachedFileAreShownAndTheFileShared() {
        // The phone's storage: its public folders lie under its root, as on a phone
        ShadowEnvironment.setExternalStorageDirectory(
            android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        // Home supplies the context that both intents are built from.
        val home = Driver.home()
        // The phone's own file types
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        // The sign, as the normal trip screen sends it
        val sign = Robolectric.buildActivity(DisplayAttachedFileActivity::class.java,
            Intent(home, DisplayAttachedFileActivity::class.java).putExtra("attached_type", "sign").putExtra("sign", "KOMMUNE")).setup().get()
        assertEquals(View.VISIBLE, sign.findViewById<TextView>(R.id.tv_sign).visibility)
        assertTrue(Phone.texts(sign).contains("KOMMUNE"))
        sign.findViewById<View>(R.id.iv_back_attached_file).performClick()
        Phone.run(sign, 0.3)
        // The back arrow finishes the sign screen.
        assertTrue(sign.isFinishing)

        // The trip's first attachment, fetched from the server, shown and shared
        val file = Robolectric.buildActivity(DisplayAttachedFileActivity::class.java,
            Intent(home, DisplayAttachedFileActivity::class.java).putExtra("attached_type", "file").putExtra("tripName", "T-102").putExtra("sequence", 1)).setup().get()
        // The share icon turning visible marks that the file has been fetched; the wait allows up
        // to 6.0.
        Phone.run(file, 6.0) { it.findViewById<View>(R.id.iv_attached_file_share).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, file.findViewById<View>(R.id.wv_attached_file).visibility)
        assertEquals(View.GONE, file.findViewById<View>(R.id.tv_sign).visibility)
        Driver.tap(file, R.id.iv_attached_file_share)
        // The share tap starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent, typed by
        // the file's mime type.
        val chooser = shadowOf(file).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // image/png resolves through the png mapping added before the screens started.
        assertEquals("image/png", share.type)
        // The receiving app finds the file's name and size through its content resolver
        val shared = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // use closes the cursor after the checks. moveToFirst must succeed, so the query has to
        // return at least one row.
        file.contentResolver.query(shared, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("event-map.png", it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            // A size above zero shows the shared file holds data.
            assertTrue(it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)) > 0)
        }
    }
}
