package com.zalnerex.open

import android.content.Context
import android.util.Log
import com.google.gson.Gson

object OpenUtil {
    /** The asset in which a partner app declares its entry. */
    const val ENTRY_ASSET = "zalnerex_open_entry.json"
    private const val TAG = "openSDK.OpenUtil"

    /** Reads [ENTRY_ASSET] from the installed app [packageName]; null when it has none. */
    fun readAssetResource(context: Context, packageName: String): String? = try {
        context.packageManager.getResourcesForApplication(packageName).assets.open(ENTRY_ASSET)
            .bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        null
    }

    fun <T> parseJson(json: String?, clazz: Class<T>): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            Gson().fromJson(json, clazz)
        } catch (e: Exception) {
            Log.w(TAG, "bad entry json", e)
            null
        }
    }
}
