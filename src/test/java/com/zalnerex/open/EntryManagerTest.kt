/*
 * Tests how EntryManager finds partner apps' entry points, each declared as a JSON asset inside an
 * installed package. install fakes such a package: it writes the asset into a zip, makes the zip
 * readable through a Resources object registered for that package, and registers the package with
 * the shadow package manager. The tests check lookups by scene and target package, the dropping of
 * bad entries, and which media types the remaining entries support. The last test also checks how
 * install and remove broadcasts keep the entries current once the init provider has started.
 */
package com.zalnerex.open

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.res.AssetManager
import android.content.res.Resources
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPackageManager
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class EntryManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** Installs a partner app whose apk carries [json] as its entry asset. */
    private fun install(packageName: String, json: String) {
        // A real apk-shaped zip is needed because the entry is read back as an asset, at assets/
        // plus OpenUtil.ENTRY_ASSET.
        val apk = File.createTempFile(packageName, ".apk")
        ZipOutputStream(apk.outputStream()).use {
            it.putNextEntry(ZipEntry("assets/" + OpenUtil.ENTRY_ASSET))
            it.write(json.toByteArray())
        }
        // The no-argument AssetManager constructor and addAssetPath are hidden platform APIs, so
        // both are reached through reflection.
        val assets = AssetManager::class.java.getDeclaredConstructor().newInstance()
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(assets, apk.path)
        // The Resources built over the zip are stored under the package name, so asset reads for
        // that package come from the zip.
        ShadowPackageManager.resources[packageName] =
            Resources(assets, context.resources.displayMetrics, context.resources.configuration)
        // Only the package and application names are set on the PackageInfo; that is enough for
        // the package manager to list the package.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
        })
    }

    private fun entry(action: String?, vararg media: String) =
        """{${if (action != null) "\"action\":\"$action\"," else ""}"scenes":[{"scene":"read","mediaTypes":[${media.joinToString(",") { "\"$it\"" }}]}]}"""

    private fun broadcast(action: String, packageName: String) {
        // The package: URI carries the package name in the intent data. Idling the main looper
        // lets the registered receivers run before the next assertion.
        context.sendBroadcast(Intent(action, Uri.parse("package:$packageName")))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun allScenePrefersStudentAppThenTeacherAppThenTarget() {
        install("com.xh.zhitongyuntch", entry("tch.OPEN", "image"))
        install("com.xh.zhitongyunstu", entry("stu.OPEN", "image"))
        install("com.partner.reader", entry("reader.OPEN", "pdf"))

        // The target is the reader package, yet the entry with stu.OPEN wins while it is
        // installed.
        assertEquals("stu.OPEN", EntryManager.findEntry(context, "all", "com.partner.reader")?.action)
        EntryManager.removeEntry("com.xh.zhitongyunstu")
        // A null scene is expected to behave like "all": with stu.OPEN removed, tch.OPEN is next,
        // still ahead of the target.
        assertEquals("tch.OPEN", EntryManager.findEntry(context, null, "com.partner.reader")?.action)
        EntryManager.removeEntry("com.xh.zhitongyuntch")
        // Only with both of those removed does the target's own entry come back, carrying its
        // package name.
        val reader = EntryManager.findEntry(context, "all", "com.partner.reader")
        assertEquals("reader.OPEN", reader?.action)
        assertEquals("com.partner.reader", reader?.packageName)
        EntryManager.removeEntry("com.partner.reader")
    }

    @Test
    fun entryWithoutActionIsDroppedAndBadJsonIgnored() {
        install("com.partner.noaction", entry(null, "video"))
        install("com.partner.broken", "{not json")
        // An entry missing its action and an asset that is not JSON both give null, and neither
        // throws.
        assertNull(EntryManager.findEntry(context, "read", "com.partner.noaction"))
        assertNull(EntryManager.findEntry(context, "read", "com.partner.broken"))
        assertFalse(EntryManager.getAllEntries(context).containsKey("com.partner.noaction"))
        // The only package declaring video was dropped, so no entry supports that type.
        assertFalse(EntryManager.isMediaTypeSupport(context, "video"))
    }

    @Test
    fun providerReceiverFollowsInstallsAndRemovalRebuildsMediaTypes() {
        // The platform creates the manifest's provider at start; it registers the receiver and scans in the background.
        Robolectric.setupContentProvider(InitProvider::class.java, "com.xh.gqstu.zalnerex.open.init")
        // The first full read happens before the partner packages exist. The next assertion shows
        // that packages installed afterwards stay unseen until a broadcast announces them.
        EntryManager.getAllEntries(context)
        install("com.partner.one", entry("one.OPEN", "image", "pdf"))
        install("com.partner.two", entry("two.OPEN", "image"))
        assertFalse(EntryManager.getAllEntries(context).containsKey("com.partner.one"))

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.partner.one")
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.partner.two")
        assertTrue(EntryManager.getAllEntries(context).containsKey("com.partner.one"))
        // pdf is declared only by the first partner package.
        assertTrue(EntryManager.isMediaTypeSupport(context, "pdf"))

        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.partner.one")
        assertFalse(EntryManager.getAllEntries(context).containsKey("com.partner.one"))
        // After the removal, image is still declared by the second partner package, but pdf no
        // longer is. This means the supported types are rebuilt from the entries that remain, not
        // just added to.
        assertTrue(EntryManager.isMediaTypeSupport(context, "image"))
        assertFalse(EntryManager.isMediaTypeSupport(context, "pdf"))
        EntryManager.removeEntry("com.partner.two")
    }
}
