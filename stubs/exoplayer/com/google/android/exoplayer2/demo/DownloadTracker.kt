// Stand-in for the ExoPlayer demo app's DownloadTracker: follows a DownloadManager, its actions kept in actionFile.
package com.google.android.exoplayer2.demo

import android.content.Context
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DataSource
import java.io.File

class DownloadTracker(val context: Context, val dataSourceFactory: DataSource.Factory, val actionFile: File) : DownloadManager.Listener
