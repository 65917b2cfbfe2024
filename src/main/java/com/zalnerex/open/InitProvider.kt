/*
 * Uses a content provider's onCreate, which runs as the app process starts, to register a
 * PackageReceiver and load the entry registry on a background thread. Every data operation is a
 * no-op that returns null or zero.
 */
package com.zalnerex.open

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.util.Log
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * 注册应用安装监听，并在后台线程加载各应用的入口信息
 */
class InitProvider : ContentProvider() {
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        AppMethodBeat.i(7403)
        AppMethodBeat.o(7403)
        return null

    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        AppMethodBeat.i(7405)
        AppMethodBeat.o(7405)
        return null
    }

    override fun onCreate(): Boolean {
        AppMethodBeat.i(7408)
        // Any failure here is swallowed and onCreate still returns true, so provider creation does
        // not fail because of it.
        try {
            context?.apply {
                registerReceiver(PackageReceiver(), PackageReceiver.createIntentFilter())
            }

            Log.v(TAG, "sdkVersion : 3")
            // Loading runs off the main thread because getAllEntries scans every installed
            // non-system app. It holds the EntryManager lock, so callers that arrive early block
            // until the scan is done.
            Thread(Runnable {
                AppMethodBeat.i(7381)
                context?.apply {
                    EntryManager.getAllEntries(this)
                }
                AppMethodBeat.o(7381)
            }).start()
        } catch (e: Throwable) {

        }
        AppMethodBeat.o(7408)
        return true
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        AppMethodBeat.i(7410)
        AppMethodBeat.o(7410)
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        AppMethodBeat.i(7411)
        AppMethodBeat.o(7411)
        return 0
    }


    override fun getType(uri: Uri): String? {
        AppMethodBeat.i(7412)
        AppMethodBeat.o(7412)
        return null
    }

    companion object {
        const val TAG = "openSDK._InitProvider"
    }
}
