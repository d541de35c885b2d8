/*
 * Robolectric tests of the screens themselves. They cover the splash flow and its shortcut in
 * StartActivity, and the settings, bridges and status bar colour of web screens opened with a url
 * and as the home page.
 */
package com.daltenex.ddyw

import android.content.Intent
import android.view.View
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.daltenex.ddyw.ui.MainActivity
import com.daltenex.ddyw.ui.StartActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import web.jsbridge.AndroidJsBridge
import web.jsbridge.SdkJsBridge

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Test
    fun startShowsSplashAdThenOpensMainWhenItsTimeIsOver() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // One idle lets the posted onSplashAdLoad run, so one placeholder sits in fl_ad while
        // nothing has been started yet.
        ShadowLooper.idleMainLooper()
        assertEquals(1, activity.findViewById<FrameLayout>(R.id.fl_ad).childCount)
        assertEquals(View.GONE, activity.findViewById<ImageView>(R.id.iv_ad_logo).visibility)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Advancing 3000 ms must pass the delayed onAdTimeOver; MainActivity is then started and
        // the splash finishes.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startBroughtToFrontGoesStraightToMain() {
        // Android sets this flag when an existing task is brought forward. Without any looper
        // idling, setup alone must already move on to MainActivity.
        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        val activity = Robolectric.buildActivity(StartActivity::class.java, intent).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webPageShowsItsUrlWithBothBridgesAndClosesOnBack() {
        val activity = WebScreen.open("http://127.0.0.1/page")
        val webView = WebScreen.webView(activity)
        assertEquals("http://127.0.0.1/page", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.userAgentString.endsWith("dingdingyiwan"))
        assertEquals(WebSettings.LOAD_NO_CACHE, webView.settings.cacheMode)
        // Both bridges are looked up by the names they were added to the WebView under.
        assertTrue(shadowOf(webView).getJavascriptInterface("ddyw") is AndroidJsBridge)
        assertTrue(shadowOf(webView).getJavascriptInterface("dysdk") is SdkJsBridge)
        // The colorPrimary that BaseActivity asks for must reach the window's status bar colour.
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), activity.window.statusBarColor)

        activity.findViewById<ImageView>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun homeShowsTheH5HomePageWithBothBridges() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = WebScreen.webView(activity)
        // With no url in the intent, the home screen loads the home_url string that MainActivity
        // returns from pageUrl.
        assertEquals(activity.getString(R.string.home_url), shadowOf(webView).lastLoadedUrl)
        assertTrue(shadowOf(webView).getJavascriptInterface("ddyw") is AndroidJsBridge)
        assertTrue(shadowOf(webView).getJavascriptInterface("dysdk") is SdkJsBridge)
    }
}
