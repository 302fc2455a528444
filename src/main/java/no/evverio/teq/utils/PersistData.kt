package no.evverio.teq.utils

import android.content.Context

/**
 * Small string values kept across restarts (the last GPS position), in their own preference file.
 * A key never written reads as "".
 */
object PersistData {

    private const val FILE_NAME = "persist_data"

    fun getStringData(context: Context, key: String): String =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "") ?: ""

    fun setStringData(context: Context, key: String, value: String) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
