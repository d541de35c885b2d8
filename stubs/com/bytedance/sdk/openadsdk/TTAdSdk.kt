/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), an ad service that no registry here serves.
 * It serves one splash ad whose view is a plain placeholder, reports onAdShow once a listener is set,
 * then onAdTimeOver when the timeout given to loadSplashAd has passed. No ad server is asked.
 */
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView

object TTAdSdk {
    private val manager = TTAdManager()

    @JvmStatic
    fun getAdManager() = manager
}

class TTAdManager internal constructor() {
    fun createAdNative(context: Context): TTAdNative = SplashAdNative(context)

    /** The stand-in asks for no permission */
    fun requestPermissionIfNecessary(context: Context) {}
}

/** The stand-in serves the same placeholder for any slot */
class AdSlot private constructor() {
    class Builder {
        fun setCodeId(codeId: String) = this

        fun setImageAcceptedSize(width: Int, height: Int) = this

        fun build() = AdSlot()
    }
}

interface TTAdNative {
    interface SplashAdListener {
        fun onError(errorCode: Int, message: String)
        fun onTimeout()
        fun onSplashAdLoad(ad: TTSplashAd?)
    }

    fun loadSplashAd(slot: AdSlot, listener: SplashAdListener, timeout: Int)
}

interface TTSplashAd {
    interface AdInteractionListener {
        fun onAdClicked(view: View?, type: Int)
        fun onAdShow(view: View?, type: Int)
        fun onAdSkip()
        fun onAdTimeOver()
    }

    val splashView: View

    fun setSplashInteractionListener(listener: AdInteractionListener)
}

private class SplashAdNative(private val context: Context) : TTAdNative {
    private val handler = Handler(Looper.getMainLooper())

    override fun loadSplashAd(slot: AdSlot, listener: TTAdNative.SplashAdListener, timeout: Int) {
        // Pangle takes timeout as the wait for loading and may call onError or onTimeout; this
        // stub never fails and uses timeout as the show time.
        handler.post { listener.onSplashAdLoad(PlaceholderSplashAd(timeout.toLong())) }
    }

    private inner class PlaceholderSplashAd(private val showTime: Long) : TTSplashAd {
        override val splashView: View = TextView(context).apply {
            text = "广告"
            textSize = 32f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(255, 138, 0))
        }

        override fun setSplashInteractionListener(listener: TTSplashAd.AdInteractionListener) {
            // Pangle reports onAdShow once the view is on screen; here it comes at once, before
            // splashView is added.
            listener.onAdShow(splashView, 0)
            handler.postDelayed({ listener.onAdTimeOver() }, showTime)
        }
    }
}
