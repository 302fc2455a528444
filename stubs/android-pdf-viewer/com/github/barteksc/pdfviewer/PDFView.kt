// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc): shows the pages of a PDF, drawn by Android's PdfRenderer, one under the other.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

class PDFView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    private val pages = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        addView(pages)
    }

    fun fromUri(uri: Uri): Configurator = Configurator(uri)

    inner class Configurator(private val uri: Uri) {

        /**
         * A file that cannot be opened or read shows no pages; the error is logged.
         */
        fun load() {
            pages.removeAllViews()
            try {
                val renderer = PdfRenderer(context.contentResolver.openFileDescriptor(uri, "r")!!)
                try {
                    // Every page is rendered at once, on the calling thread, into a full-size
                    // bitmap, unlike the library, which decodes in the background and draws pages
                    // lazily with zoom.
                    for (i in 0 until renderer.pageCount) {
                        val page = renderer.openPage(i)
                        val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        page.close()
                        pages.addView(ImageView(context).apply {
                            adjustViewBounds = true
                            setImageBitmap(bitmap)
                        })
                    }
                } finally {
                    renderer.close()
                }
            } catch (e: Exception) {
                Log.e("PDFView", "Cannot show $uri: ${e.message}")
            }
        }
    }
}
