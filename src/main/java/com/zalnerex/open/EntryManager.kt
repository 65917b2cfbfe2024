/*
 * Keeps a lazily filled, synchronized registry of entry descriptions, keyed by package, along with
 * the set of media types their scenes declare. The first lookup scans installed non-system apps
 * and tries to read and parse an entry JSON for each one. tryToAddEntry and removeEntry then
 * change the registry one package at a time. Every public method locks on this object, so the
 * initial scan holds the lock while it runs.
 */
package com.zalnerex.open

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import com.tencent.matrix.trace.core.AppMethodBeat
import com.zalnerex.open.msg.EntryItem

object EntryManager {
    private val entryItemMap = HashMap<String, EntryItem>()
    private val supportMedias = HashSet<String>()
    private var isInit = false

    /**
     * For scene "all", null or empty, the stu package is tried first and then the tch package, and
     * either one wins whatever targetPkg is. Otherwise targetPkg is loaded on its first request
     * and looked up, giving null if it has no kept entry.
     */
    @Synchronized
    fun findEntry(context: Context, scene: String? = "all", targetPkg: String?): EntryItem? {
        AppMethodBeat.i(7129)
        if ("all" == scene || scene.isNullOrEmpty()) {
            val allEntries = getAllEntries(context)
            var zhitongyunstu = allEntries["com.xh.zhitongyunstu"]
            if (null == zhitongyunstu) {
                zhitongyunstu = allEntries["com.xh.zhitongyuntch"]
            }
            if (null != zhitongyunstu) {
                AppMethodBeat.o(7129)
                return zhitongyunstu
            }
        }

        if (targetPkg.isNullOrEmpty()) {
            AppMethodBeat.o(7129)
            return null
        }

        if (!entryItemMap.containsKey(targetPkg)) {
            tryToAddEntry(context, targetPkg)
        }
        val entryItem = entryItemMap[targetPkg]
        AppMethodBeat.o(7129)
        return entryItem
    }

    @Synchronized
    fun getAllEntries(context: Context): Map<String, EntryItem> {
        AppMethodBeat.i(7123)
        init(context)
        AppMethodBeat.o(7123)
        // This is the live backing map, not a snapshot, so callers see later additions and
        // removals.
        return entryItemMap
    }

    @Synchronized
    fun tryToAddEntry(context: Context, packageName: String) {
        AppMethodBeat.i(7137)
        // The host app's own package is never registered.
        if (packageName == context.packageName) {
            AppMethodBeat.o(7137)
            return
        }

        Log.v("addEntry", "addEntry $packageName")
        val entryJson = OpenUtil.readAssetResource(context, packageName)
        val entryItem = OpenUtil.parseJson(entryJson, EntryItem::class.java)
        entryItem?.also {
            // Only a parsed entry with a non-empty action is kept, and its map key is written back
            // into the item as packageName.
            if (!it.action.isNullOrEmpty()) {
                it.packageName = packageName
                entryItemMap[packageName] = it
                it.scenes?.forEach {
                    supportMedias.addAll(it.mediaSet())
                }
            }
        }

        AppMethodBeat.o(7137)
    }

    @Synchronized
    fun removeEntry(packageName: String) {
        AppMethodBeat.i(7140)
        entryItemMap.remove(packageName)

        // The media set is rebuilt from the remaining entries because several packages can share a
        // type. Removing only this package's types could drop types that other entries still
        // support.
        supportMedias.clear()
        entryItemMap.values.forEach {
            it.scenes?.forEach {
                supportMedias.addAll(it.mediaSet())
            }
        }

        AppMethodBeat.o(7140)
    }

    @Synchronized
    fun isMediaTypeSupport(context: Context, mediaType: String): Boolean {
        AppMethodBeat.i(7141)
        init(context)
        val contains = supportMedias.contains(mediaType)
        AppMethodBeat.o(7141)
        return contains
    }

    private fun init(context: Context, force: Boolean = false) {
        AppMethodBeat.i(7116)
        if (force || !isInit) {
            val installedApplications: List<ApplicationInfo> = context.packageManager.getInstalledApplications(0)
            installedApplications.filter {
                //只获取非系统应用
                it.flags and ApplicationInfo.FLAG_SYSTEM == 0
            }.forEach {
                tryToAddEntry(context, it.packageName)
            }
            // The flag is set only after the scan finishes, so an exception during the scan leaves
            // the next call to scan again.
            isInit = true
        }
        AppMethodBeat.o(7116)
    }
}
