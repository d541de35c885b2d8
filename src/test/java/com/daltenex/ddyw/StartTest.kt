package com.daltenex.ddyw

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.daltenex.ddyw.ui.MainActivity
import com.daltenex.ddyw.ui.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startShowsSplashAdThenOpensMainWhenItsTimeIsOver() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals(1, activity.findViewById<FrameLayout>(R.id.fl_ad).childCount)
        assertEquals(View.GONE, activity.findViewById<ImageView>(R.id.iv_ad_logo).visibility)
        assertNull(shadowOf(activity).nextStartedActivity)

        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startBroughtToFrontGoesStraightToMain() {
        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        val activity = Robolectric.buildActivity(StartActivity::class.java, intent).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }
}
