/*
 * Robolectric tests of the ddyw bridge, which is called directly with a JSON argument string and
 * the callback name cb. Replies are read through WebScreen.callback as an object whose code is 1
 * on success, 2 for a missing url and 3 for the other failures tested here. Work done off the
 * calling thread is awaited with WebScreen.waitUntil, and packages, clipboard, started activities,
 * toasts, logs and content inserts come from Robolectric shadows.
 */
package com.daltenex.ddyw

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daltenex.ddyw.ui.WebViewActivity
import com.daltenex.ddyw.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import web.jsbridge.AndroidJsBridge
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class AndroidJsBridgeTest {
    /**
     * These fields are built anew for every test, as JUnit creates one instance per test method,
     * so each test gets its own screen.
     */
    private val activity = WebScreen.open()
    private val webView = WebScreen.webView(activity)
    /**
     * The bridge is fetched from the shadow WebView by the name it was added under, so tests
     * bypass page JavaScript.
     */
    private val ddyw = shadowOf(webView).getJavascriptInterface("ddyw") as AndroidJsBridge

    private fun callback() = WebScreen.callback(webView, "cb")

    private fun install(packageName: String) =
        shadowOf(activity.packageManager).installPackage(PackageInfo().also { it.packageName = packageName })

    @Test
    fun deviceInfo() {
        val dialer = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "dialer"; name = "Dial" } }
        // An activity for ACTION_DIAL on a tel: uri is registered before deviceInfo runs, and
        // is_emulator is then expected to be false.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456")), dialer)
        ddyw.deviceInfo("{}", "cb")
        val result = callback()
        assertEquals(1, result.getInt("code"))
        val device = JSONObject(result.getString("data"))
        assertEquals("1.0", device.getString("app_ver"))
        // JPushInterface.getRegistrationID always returns an empty string, which matches this.
        assertEquals("", device.getString("jpush"))
        for (key in listOf("imei", "imei2", "oaid", "release", "model", "is_root", "is_emulator", "device")) {
            assertTrue(key, device.has(key))
        }
        assertFalse(device.getBoolean("is_emulator"))
    }

    @Test
    fun getAndSetPasteboard() {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "邀请码 42"))
        ddyw.getPasteboard("{}", "cb")
        assertEquals("邀请码 42", callback().getString("data"))

        // With no text field in the argument, the clipboard is expected to hold an empty string.
        ddyw.setPasteboard("{}", "cb")
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun goAppStoreOpensTheUrlOrTheNotificationSettings() {
        ddyw.goAppStore("""{"url":"market://details?id=a.b"}""", "cb")
        assertEquals("market://details?id=a.b", shadowOf(activity).nextStartedActivity.dataString)

        // app-settings: is not opened as a url but as the app's notification settings, with the
        // app's package in the extra.
        ddyw.goAppStore("""{"url":"app-settings:"}""", "cb")
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.action)
        assertEquals(activity.packageName, settings.getStringExtra("android.provider.extra.APP_PACKAGE"))
    }

    @Test
    fun goCplListAsksForTheUsersAdTasks() {
        ddyw.goCplList("""{"userId":"u42"}""", "cb")
        // DyAdApi.jumpAdList only logs, so a log line under its tag naming the user is the only
        // trace of the call.
        assertTrue(ShadowLog.getLogsForTag("DyAdApi").any { it.msg.contains("u42") })
    }

    @Test
    fun oneLoginFailureAsksForTheCode() {
        ddyw.oneLogin("{}", "cb")
        // The toast is awaited first; the callback must then carry code 3 and the same text as the
        // toast.
        WebScreen.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        val result = callback()
        assertEquals(3, result.getInt("code"))
        assertEquals("获取手机号失败，请用验证码登录", result.getString("msg"))
        assertEquals("获取手机号失败，请用验证码登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun openNewWebOpensTheUrl() {
        ddyw.openNewWeb("""{"url":"http://127.0.0.1/next"}""", "cb")
        ShadowLooper.idleMainLooper()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("http://127.0.0.1/next", next.getStringExtra("url"))
    }

    @Test
    fun openNewWebWithoutUrl() {
        // An empty object has no url, which must give code 2 and the message url不能为空 (url must not
        // be empty).
        ddyw.openNewWeb("{}", "cb")
        val result = callback()
        assertEquals(2, result.getInt("code"))
        assertEquals("url不能为空", result.getString("msg"))
    }

    @Test
    fun pullRefreshSwitchesPullToRefresh() {
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.web_refresh)
        ddyw.pullRefresh("""{"isPullRefresh":false}""", "cb")
        // This is polled because the switch may land after the call returns; false turns
        // pull-to-refresh off, and true turns it back on.
        WebScreen.waitUntil { !refresh.isEnabled }
        ddyw.pullRefresh("""{"isPullRefresh":true}""", "cb")
        WebScreen.waitUntil { refresh.isEnabled }
    }

    @Test
    fun savePhotosFromUrlsAndData() {
        // A blank 4x4 RGB PNG is made with javax.imageio on the JVM, so the saver decodes real
        // image bytes.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val url = WebScreen.serve(png) + "/file"
        ddyw.savePhotos("""{"type":"url","photos":["$url","$url"]}""", "cb")
        WebScreen.waitUntil { ShadowToast.getTextOfLatestToast() == "图片已保存到相册" }

        ddyw.savePhotos("""{"type":"data","photos":["${Base64.encodeToString(png, Base64.NO_WRAP)}"]}""", "cb")
        // Both batches toast the same text, so a count of two tells the second toast from the
        // first.
        WebScreen.waitUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast())
        val inserted = shadowOf(activity.contentResolver).insertStatements
        // Three inserts into external images are expected: two from the url batch and one from the
        // data batch.
        assertEquals(3, inserted.count { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })

        // The path becomes /filex, which WebScreen.serve answers with 404, so the save fails and
        // the failure toast shows.
        ddyw.savePhotos("""{"type":"url","photos":["${url}x"]}""", "cb")
        WebScreen.waitUntil { ShadowToast.getTextOfLatestToast() == "图片保存失败" }
    }

    @Test
    fun shareMessageToAnInstalledAppOnly() {
        val page = """{"platform":"1","url":"http://127.0.0.1/p","title":"T","description":"D","icon":"http://127.0.0.1/i.png"}"""
        ddyw.shareMessage(page, "cb")
        assertEquals(3, callback().getInt("code"))

        install("com.tencent.mm")
        ddyw.shareMessage(page, "cb")
        assertEquals(1, callback().getInt("code"))
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.tencent.mm", sent.`package`)
        assertEquals("T\nD\nhttp://127.0.0.1/p", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun wxChargeGivesThePayResultToThePage() {
        ddyw.wxCharge("""{"partner_id":"p","prepay_id":"w","nonce_str":"n","timestamp":"1","sign":"s"}""", "cb")
        ShadowLooper.idleMainLooper()
        val payEntry = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()
        // The response with errCode -2 must reach this page's callback as code 3 and finish the
        // entry activity.
        payEntry.onResp(PayResp().apply { errCode = -2 })
        assertEquals(3, callback().getInt("code"))
        assertTrue(payEntry.isFinishing)
    }

    @Test
    fun wxLoginNeedsWeChat() {
        // Without com.tencent.mm installed, only the toast 微信未安装 (WeChat is not installed) is
        // expected.
        ddyw.wxLogin("{}", "cb")
        WebScreen.waitUntil { ShadowToast.getTextOfLatestToast() == "微信未安装" }

        install("com.tencent.mm")
        // With the package installed the authorization still fails here, and the page gets code 3
        // with 授权失败 (authorization failed).
        ddyw.wxLogin("{}", "cb")
        val result = callback()
        assertEquals(3, result.getInt("code"))
        assertEquals("授权失败", result.getString("msg"))
    }
}
