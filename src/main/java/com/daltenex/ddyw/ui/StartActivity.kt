/*
 * Shows a splash ad when the app starts fresh, then hands over to the main screen. onCreate picks
 * the path, and loadSplashAd requests the ad with a time limit. Every path ends in
 * openMainActivity: an error, a timeout, a missing ad or a missing container, and also the skip
 * and time-over callbacks of a shown ad. openMainActivity also finishes this activity, so it is
 * the single way out.
 */
package com.daltenex.ddyw.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.daltenex.ddyw.R

class StartActivity : AppCompatActivity() {

    /**
     * Load limit in milliseconds passed to loadSplashAd; once it passes, onTimeout fires and the
     * main screen opens.
     */
    private val splashTimeout = 3000

    private fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // Clear-top with single-top reuses a running MainActivity instead of stacking another, and
        // finish removes the splash from the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }

    private fun loadSplashAd() {
        val adManager = TTAdSdk.getAdManager()
        val adNative: TTAdNative = adManager.createAdNative(this)
        val slot = AdSlot.Builder()
            .setCodeId("887528601")
            .setImageAcceptedSize(1080, 1920)
            .build()

        adManager.requestPermissionIfNecessary(this)

        adNative.loadSplashAd(slot, object : TTAdNative.SplashAdListener {
            override fun onError(errorCode: Int, message: String) {
                Log.d("ADS", message)
                openMainActivity()
            }

            override fun onTimeout() {
                Log.d("ADS", "Timeout")
                openMainActivity()
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                if (ad == null) {
                    openMainActivity()
                    return
                }

                val view = ad.splashView
                val adContainer = findViewById<FrameLayout>(R.id.fl_ad)
                // An activity that is already finishing does not get the ad view; it goes on to
                // the main screen instead.
                if (adContainer != null && !isFinishing) {
                    findViewById<ImageView>(R.id.iv_ad_logo).visibility = View.GONE
                    adContainer.removeAllViews()
                    adContainer.addView(view)
                } else {
                    openMainActivity()
                }
                // The listener keeps this activity so that skip or time-over can leave through
                // openMainActivity; clicks and shows are ignored.
                ad.setSplashInteractionListener(SplashInteractionListener(this@StartActivity))
            }
        }, splashTimeout)
    }

    private class SplashInteractionListener(val activity: StartActivity) :
        TTSplashAd.AdInteractionListener {
        override fun onAdClicked(view: View?, type: Int) {
        }

        override fun onAdShow(view: View?, type: Int) {
        }

        override fun onAdSkip() {
            activity.openMainActivity()
        }

        override fun onAdTimeOver() {
            activity.openMainActivity()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        // Skip the splash ad when an existing task is only brought to front
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            openMainActivity()
        } else {
            loadSplashAd()
        }
    }
}
