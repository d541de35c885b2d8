/*
 * Robolectric tests of the dysdk bridge, whose methods take plain strings instead of JSON and,
 * where checked, return results directly. Installed apps are faked with the shadow package
 * manager, and downloads come from WebScreen.serve. Work on other threads is awaited with
 * WebScreen.waitUntil.
 */
package com.daltenex.ddyw

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import web.jsbridge.SdkJsBridge

@RunWith(RobolectricTestRunner::class)
class SdkJsBridgeTest {
    private val activity = WebScreen.open()
    private val webView = WebScreen.webView(activity)
    private val dysdk = shadowOf(webView).getJavascriptInterface("dysdk") as SdkJsBridge

    /**
     * A launcher activity is registered too, so PackageManager can resolve a launch intent for the
     * package.
     */
    private fun install(packageName: String) {
        val packageManager = shadowOf(activity.packageManager)
        packageManager.installPackage(PackageInfo().also { it.packageName = packageName })
        val main = ComponentName(packageName, "$packageName.Main")
        packageManager.addActivityIfNotPresent(main)
        packageManager.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun checkAppInstalled() {
        assertEquals(0, dysdk.checkAppInstalled("com.example.game"))
        install("com.example.game")
        assertEquals(1, dysdk.checkAppInstalled("com.example.game"))
    }

    @Test
    fun downloadAndInstallReportsProgressThenOpensTheInstaller() {
        // The 100000 bytes count 0 to 255 over and over, so a truncated or shuffled copy fails the
        // comparison below.
        val apk = ByteArray(100_000) { it.toByte() }
        dysdk.downloadAndInstall(WebScreen.serve(apk) + "/file", "com.example.game")
        WebScreen.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Only the last progress report stays visible: package name, bytes read and total, here
        // 100000 of 100000.
        assertEquals("javascript:onProgress('com.example.game',100000,100000)", shadowOf(webView).lastLoadedUrl)
        val installer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        // This is the app package plus .fileprovider, the authority ApkDownloader passes to
        // FileProvider.
        assertEquals("com.daltenex.ddyw.fileprovider", installer.data!!.authority)
        activity.contentResolver.openInputStream(installer.data!!)!!.use { assertEquals(apk.toList(), it.readBytes().toList()) }
    }

    @Test
    fun failedDownloadTellsTheUser() {
        // Any path but /file gets a 404, so getInputStream throws. ApkDownloader's catch then
        // shows the toast, and no installer is started.
        dysdk.downloadAndInstall(WebScreen.serve(ByteArray(0)) + "/missing.apk", "com.example.game")
        WebScreen.waitUntil { ShadowToast.getTextOfLatestToast() == "下载失败，请稍后再试" }
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun openBrowser() {
        dysdk.openBrowser("https://127.0.0.1/news")
        WebScreen.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://127.0.0.1/news", browser.dataString)
    }

    @Test
    fun startAppLaunchesItOrSaysItIsMissing() {
        // Before install the launch fails, and only the toast 该应用不存在！请稍后再试 (the app does not
        // exist, try later) appears.
        dysdk.startApp("com.example.game")
        WebScreen.waitUntil { ShadowToast.getTextOfLatestToast() == "该应用不存在！请稍后再试" }

        install("com.example.game")
        dysdk.startApp("com.example.game")
        WebScreen.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The launch now targets the fake package, which is found through the launcher activity
        // that install registered.
        assertEquals("com.example.game", shadowOf(activity).nextStartedActivity.component!!.packageName)
    }
}
