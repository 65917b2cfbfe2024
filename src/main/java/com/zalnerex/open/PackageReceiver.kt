/*
 * Receives the package added and removed broadcasts that createIntentFilter matches, and passes
 * the package name to EntryManager.
 */
package com.zalnerex.open

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Keeps [EntryManager] in step with the apps installed and removed.
 */
class PackageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // These broadcasts carry a package: URI whose scheme-specific part is the package name; an
        // intent without data is ignored.
        val packageName = intent.data?.schemeSpecificPart ?: return
        when (intent.action) {
            Intent.ACTION_PACKAGE_ADDED -> EntryManager.tryToAddEntry(context, packageName)
            Intent.ACTION_PACKAGE_REMOVED -> EntryManager.removeEntry(packageName)
        }
    }

    companion object {
        fun createIntentFilter() = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            // Package broadcasts carry data, so a filter without the "package" scheme would match
            // none of them.
            addDataScheme("package")
        }
    }
}
