/*
 * Replacement for Umeng share (com.umeng.socialize), which no registry here serves. Sharing hands the content
 * to the platform's app with an ACTION_SEND intent and reports onResult, or onError when that app is not
 * installed. Sign-in (getPlatformInfo) needs Umeng's and WeChat's servers: a stand-in that reports onError.
 */
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

interface UMShareListener {
    fun onStart(share_media: SHARE_MEDIA)
    fun onResult(share_media: SHARE_MEDIA)
    fun onError(share_media: SHARE_MEDIA, throwable: Throwable?)
    fun onCancel(share_media: SHARE_MEDIA)
}

interface UMAuthListener {
    fun onStart(shareMedia: SHARE_MEDIA)
    fun onComplete(shareMedia: SHARE_MEDIA, i: Int, map: Map<String, String>?)
    fun onError(shareMedia: SHARE_MEDIA, i: Int, throwable: Throwable?)
    fun onCancel(shareMedia: SHARE_MEDIA, i: Int)
}

class ShareAction(private val activity: Activity) {
    private var platform = SHARE_MEDIA.WEIXIN
    private var text: String? = null
    private var subject: String? = null
    private var listener: UMShareListener? = null

    fun setPlatform(platform: SHARE_MEDIA) = apply { this.platform = platform }

    fun withMedia(web: UMWeb) = apply {
        subject = web.title
        text = listOfNotNull(web.title, web.description, web.url).joinToString("\n")
    }

    /**
     * Only the image's URL is shared, as text, whereas Umeng shares the image itself.
     */
    fun withMedia(image: UMImage) = apply { text = image.url }

    fun setCallback(listener: UMShareListener) = apply { this.listener = listener }

    fun share() {
        listener?.onStart(platform)
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(platform.packageName)
            .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)
        try {
            activity.packageManager.getPackageInfo(platform.packageName, 0)
            activity.startActivity(intent)
        } catch (e: Exception) {
            listener?.onError(platform, e)
            return
        }
        // Reported as soon as the app opens, not when sharing finishes, unlike Umeng, which waits
        // for the platform's answer.
        listener?.onResult(platform)
    }
}

class UMShareAPI private constructor() {
    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        listener.onStart(platform)
        listener.onError(platform, 0, UnsupportedOperationException("sign-in is not available here"))
    }

    companion object {
        private val api = UMShareAPI()

        @JvmStatic
        fun get(context: Context) = api
    }
}
