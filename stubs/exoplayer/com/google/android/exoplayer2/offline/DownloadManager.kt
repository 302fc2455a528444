// Stand-in for ExoPlayer 2.8/2.9's offline download manager (DownloadManager, DownloaderConstructorHelper).
package com.google.android.exoplayer2.offline

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import java.io.File

class DownloaderConstructorHelper(val cache: Cache, val upstreamDataSourceFactory: DataSource.Factory)

/** Keeps its settings; the app queues no download on it. */
class DownloadManager(
    val constructorHelper: DownloaderConstructorHelper,
    val maxSimultaneousDownloads: Int,
    val minRetryCount: Int,
    val actionFile: File
) {
    interface Listener

    fun addListener(listener: Listener?) {}

    companion object {
        const val DEFAULT_MIN_RETRY_COUNT = 5
    }
}
