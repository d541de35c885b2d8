/*
 * Sets up StartActivity and reads the splash placeholder. It then lets three seconds of
 * main-looper time pass until the next screen has been started. Finally it builds MainActivity
 * from that intent and prints the page url, the user agent and the classes behind both bridge
 * names.
 */
package com.daltenex.ddyw

import android.widget.FrameLayout
import android.widget.TextView
import com.daltenex.ddyw.ui.MainActivity
import com.daltenex.ddyw.ui.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Starts the app under Robolectric and prints the screens it reaches (outside the test run: see README) */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // TTAdSdk's splash view is a TextView, so the first child of fl_ad can be cast to read its
        // text.
        val ad = start.findViewById<FrameLayout>(R.id.fl_ad).getChildAt(0) as TextView
        println("screen: StartActivity, splash ad: ${ad.text}")
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val next = shadowOf(start).nextStartedActivity
        println("screen: ${next.component!!.shortClassName}")
        // The intent's extras are reused, but the class built is always MainActivity, whatever
        // component the intent names.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val webView = WebScreen.webView(main)
        println("page: ${shadowOf(webView).lastLoadedUrl}, user agent: ${webView.settings.userAgentString}")
        println("bridges: ddyw=${shadowOf(webView).getJavascriptInterface("ddyw").javaClass.simpleName}, " +
            "dysdk=${shadowOf(webView).getJavascriptInterface("dysdk").javaClass.simpleName}")
    }
}
