// Stand-in for ExoPlayer 2.8/2.9's upstream cache classes (Cache, SimpleCache, NoOpCacheEvictor, CacheDataSource, CacheDataSourceFactory).
package com.google.android.exoplayer2.upstream.cache

import com.google.android.exoplayer2.upstream.DataSink
import com.google.android.exoplayer2.upstream.DataSource
import java.io.File

interface Cache

/** Keeps every entry: nothing is ever evicted. */
class NoOpCacheEvictor

/** A cache in cacheDir (created here). */
class SimpleCache(val cacheDir: File, val evictor: NoOpCacheEvictor) : Cache {
    init {
        cacheDir.mkdirs()
    }
}

class CacheDataSource {
    interface EventListener

    companion object {
        const val FLAG_IGNORE_CACHE_ON_ERROR = 1 shl 1
    }
}

/** Keeps the cache set-up: cache, upstream, read and (null: none) write factories, flags, listener. */
class CacheDataSourceFactory(
    val cache: Cache,
    val upstreamFactory: DataSource.Factory,
    val cacheReadDataSourceFactory: DataSource.Factory,
    val cacheWriteDataSinkFactory: DataSink.Factory?,
    val flags: Int,
    val eventListener: CacheDataSource.EventListener?
) : DataSource.Factory
