// Stand-in for ExoPlayer 2.8/2.9's upstream data source factories (DataSource, DataSink, HttpDataSource and the default factories).
package com.google.android.exoplayer2.upstream

import android.content.Context

interface DataSource {
    interface Factory
}

interface DataSink {
    interface Factory
}

interface HttpDataSource : DataSource {
    interface Factory : DataSource.Factory
}

/** The factories keep their settings only: the app opens no data source from them. */
class DefaultDataSourceFactory(val context: Context, val baseDataSourceFactory: DataSource.Factory) : DataSource.Factory

class DefaultHttpDataSourceFactory(val userAgent: String) : HttpDataSource.Factory

class FileDataSourceFactory : DataSource.Factory
