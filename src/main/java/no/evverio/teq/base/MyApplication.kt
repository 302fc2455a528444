/*
 * Application class that builds the app-wide Dagger component, sets process-wide globals at
 * startup, and records whether the app is in the foreground through the process lifecycle. It also
 * lazily owns the ExoPlayer offline-download objects: one download cache, one download manager
 * with its tracker, and data-source factories that read cached media before going to the network.
 * The cache and manager are created on first request under synchronization and then reused, and
 * both live under a download directory that is chosen once.
 */
package no.evverio.teq.base

import android.app.Application
import android.content.Context
import android.os.Environment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.exoplayer2.demo.DownloadTracker
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import java.io.File
import java.lang.ref.WeakReference
import no.evverio.teq.injection.components.ApplicationComponent
import no.evverio.teq.injection.components.DaggerApplicationComponent
import no.evverio.teq.injection.modules.ApplicationModule
import no.evverio.teq.utils.TEMP_FILE_DIR
import no.evverio.teq.utils.TEMP_FILE_NAME
import no.evverio.teq.utils.context
import no.evverio.teq.utils.initGlobalSharedPreference

class MyApplication : Application(), LifecycleObserver {

    val component by lazy {
        DaggerApplicationComponent.builder()
            .applicationModule(ApplicationModule(this))
            .build()
    }

    companion object {
        operator fun get(context: Context): MyApplication {
            // Throws ClassCastException if the given context's application is not a MyApplication.
            return context.applicationContext as MyApplication
        }

        /**
         * Null until the first process ON_PAUSE or ON_RESUME; after that it reflects whichever of
         * the two came last.
         */
        var isAppForeground: WeakReference<Boolean>? = null
    }

    override fun onCreate() {
        super.onCreate()

        // Registered first so that the Logger calls later in onCreate produce output.
        Logger.addLogAdapter(AndroidLogAdapter())

        component.inject(this)

        val downloadFolder = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        )
        val downloadPath = downloadFolder.absolutePath
        // Temp files go to the shared public Downloads folder, not to the app-private download
        // directory used for media below.
        TEMP_FILE_DIR = downloadPath

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        //each time you initialize your global context with the app context
        context = this
        // Called only after the global context has been set.
        initGlobalSharedPreference()

        TEMP_FILE_NAME = "oslo_file"

        Logger.d("TEMP_FILE_PATH  ::   $TEMP_FILE_DIR")
    }



    /*--- Media Player Offline Features---*/

    private val DOWNLOAD_ACTION_FILE = "actions"
    private val DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions"
    private val DOWNLOAD_CONTENT_DIRECTORY = "downloads"
    private val MAX_SIMULTANEOUS_DOWNLOADS = 3

    var downloadManager: DownloadManager? = null
    var mDownloadCache: Cache? = null
    private var mDownloadTracker: DownloadTracker? = null
    var mDownloadDirectory: File? = null


    @Synchronized
    private fun initDownloadManager() {
        // The null check under @Synchronized ensures one manager and one tracker per process, even
        // with concurrent callers.
        if (downloadManager == null) {
            val downloaderConstructorHelper = DownloaderConstructorHelper(getDownloadCache(), buildHttpDataSourceFactory())
            downloadManager = DownloadManager(
                downloaderConstructorHelper,
                MAX_SIMULTANEOUS_DOWNLOADS,
                DownloadManager.DEFAULT_MIN_RETRY_COUNT,
                File(downloadDirectory, DOWNLOAD_ACTION_FILE)
            )
            mDownloadTracker = DownloadTracker(
                this,
                buildDataSourceFactory(),
                File(downloadDirectory, DOWNLOAD_TRACKER_ACTION_FILE)
            )
            // The tracker listens to the manager so that it sees download state changes.
            downloadManager!!.addListener(mDownloadTracker)
        }
    }

    fun getDownloadTracker(): DownloadTracker {
        initDownloadManager()
        // Never null here, because initDownloadManager has just created the tracker if it was
        // missing.
        return mDownloadTracker!!
    }

    @Synchronized
    private fun getDownloadCache(): Cache {
        if (mDownloadCache == null) {
            val downloadContentDirectory = File(downloadDirectory, DOWNLOAD_CONTENT_DIRECTORY)
            // SimpleCache allows one instance per folder, so it is created once and reused;
            // NoOpCacheEvictor never removes downloaded content.
            mDownloadCache = SimpleCache(downloadContentDirectory, NoOpCacheEvictor())
        }
        return mDownloadCache!!
    }

    private fun buildReadOnlyCacheDataSource(upstreamFactory: DefaultDataSourceFactory, cache: Cache): CacheDataSourceFactory {
        // The null write-sink factory makes the cache read-only: hits are read from files, misses
        // go upstream without being stored, and a cache read error switches to upstream.
        return CacheDataSourceFactory(
            cache, upstreamFactory,
            FileDataSourceFactory(), null,
            CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null
        )
    }

    private val downloadDirectory: File
        get() {
            if (mDownloadDirectory == null) {
                // Prefers app-specific external storage and falls back to internal filesDir when
                // that is unavailable; the choice is kept in mDownloadDirectory.
                mDownloadDirectory = getExternalFilesDir(null)
                if (mDownloadDirectory == null) {
                    mDownloadDirectory = filesDir
                }
            }
            return mDownloadDirectory!!
        }

    fun buildDataSourceFactory(): DataSource.Factory {
        val upstreamFactory = DefaultDataSourceFactory(
            this,
            buildHttpDataSourceFactory()
        )
        // The upstream factory handles network and local URIs; the wrapper first serves any bytes
        // already downloaded into the shared download cache.
        return buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache())
    }

    fun buildHttpDataSourceFactory(): HttpDataSource.Factory {
        // Returns a new factory on each call, with a user agent built from the app name TEQ and
        // the app's version.
        return DefaultHttpDataSourceFactory(Util.getUserAgent(this, "TEQ"))
    }

    /*---------*/


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun whenAppIsBackground() {
        // Called on the process-wide ON_PAUSE, which ProcessLifecycleOwner sends after the last
        // activity pauses.
        Logger.d("app is in  background")
        isAppForeground = WeakReference<Boolean>(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun whenAppIsForeground() {
        Logger.d("app is in foreground")
        isAppForeground = WeakReference<Boolean>(true)
    }

}
