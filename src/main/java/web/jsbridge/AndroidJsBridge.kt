/*
 * Exposes native actions to the page shown in an AgentWeb WebView. Each @JavascriptInterface
 * method takes a JSON parameter string and the name of a page function. Most answer by wrapping a
 * code/data/msg envelope with getCallbackBean and passing it to postCallback, which calls that
 * function through the main-looper handler. Bridge calls do not arrive on the main thread, so work
 * that touches UI, SDK screens or the WebView is posted to that shared handler first. Codes follow
 * one scheme: 1 success, 2 cancel or missing input, 3 failure, 101 thrown exception. Several calls
 * answer later, from SDK listeners or a LiveEventBus channel.
 */
package web.jsbridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.jpush.android.api.JPushInterface

import com.daltenex.ddyw.App
import com.daltenex.ddyw.ui.WebViewActivity
import com.duoyou.task.openapi.DyAdApi
import com.jeremyliao.liveeventbus.LiveEventBus
import com.just.agentweb.AgentWeb
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.tencent.mm.opensdk.modelpay.PayReq
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import app.util.AppUtils
import app.util.ClipboardUtils
import app.util.DeviceUtils
import app.util.PayManager
import app.util.PhotoSaver
import app.util.ToastUtils

import org.json.JSONArray
import org.json.JSONObject

/**
 * One instance serves every call. The activity supplies context, intents and the lifecycle, and
 * the AgentWeb receives every callback, so concurrent requests are told apart only by the method
 * name each one passed.
 */
class AndroidJsBridge(
    val mActivity: Activity,
    val mAgentWeb: AgentWeb
) {
    private val TAG = "AndroidJs"
    /**
     * Shared main-thread handler. Both the work and the later quickCallJs are posted through it,
     * so a result reaches the page at least one loop iteration after the block that produced it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    fun deviceInfo(paramsJson: String, method: String) {
        Log.d(TAG, "deviceInfo")
        // The device queries and the callback run in a block posted to the main thread, and
        // paramsJson is ignored.
        handler.post {
            val js = JSONObject()
            js.put("imei", DeviceUtils.getImei(mActivity))
            js.put("imei2", DeviceUtils.getBestImei(mActivity))
            js.put("oaid", App.holder.oaid)
            js.put("release", Build.VERSION.RELEASE)
            js.put("model", Build.MODEL)
            js.put("app_ver", AppUtils.versionName(mActivity))
            js.put("is_root", DeviceUtils.isRooted())
            js.put("is_emulator", DeviceUtils.isEmulator(mActivity))
            js.put("jpush", JPushInterface.getRegistrationID(mActivity))
            js.put("device", Build.DEVICE)
            js.put("android_id",DeviceUtils.getAndroidId(mActivity))
            // data holds the device object as a JSON string, not a nested object, so the page must
            // parse it a second time.
            postCallback(method, getCallbackBean(1, js.toString(), "获取成功"))
        }
    }

    /**
     * Builds the envelope sent to the page. For example, getCallbackBean(1, "abc", "ok") gives
     * {"code":1,"data":"abc","msg":"ok"}. Any msg containing "Unable to resolve host" is replaced
     * whole by a network-error message.
     */
    private fun getCallbackBean(code: Int, data: String, msg: String): String {
        val json = JSONObject()
        json.put("code", code)
        json.put("data", data)
        json.put("msg", if (msg.contains("Unable to resolve host")) "网络连接异常！" else msg)
        return json.toString()
    }

    /**
     * 获取剪切板
     */
    @JavascriptInterface
    fun getPasteboard(paramsJson: String, method: String) {
        Log.d(TAG, "getPasteboard")
        handler.post {
            // The clipboard text goes straight into data with code 1, even when it is empty.
            postCallback(method, getCallbackBean(1, ClipboardUtils.getText(mActivity), "获取成功"))
        }

    }

    /**
     * 跳转本地应用
     */
    @JavascriptInterface
    fun goAppStore(paramsJson: String, method: String) {
        Log.d(TAG, "goAppStore")
        // Parsing runs on the calling thread outside any try. A malformed paramsJson or a missing
        // url throws here, and no callback is posted.
        val jsonObject = JSONObject(paramsJson)
        val url = jsonObject.getString("url")
        // The literal app-settings: opens notification settings. Any other value is parsed as a
        // URI and opened with ACTION_VIEW, and startActivity throws when no app handles it.
        if (url == "app-settings:") {
            //跳转系统通知设置
            openPushSetting()
        } else {
            val uri = Uri.parse(url)
            val goAppStore = Intent(Intent.ACTION_VIEW, uri)
            mActivity.startActivity(goAppStore)
        }
    }

    /**
     * 任务列表
     */
    @JavascriptInterface
    fun goCplList(paramsJson: String, method: String) {
        // Opens the task list for userId, passing 0 as the third argument. No callback is posted.
        val jsonObject = JSONObject(paramsJson)
        val userId = jsonObject.getString("userId")
        DyAdApi.getDyAdApi().jumpAdList(mActivity, userId, 0)
    }

    /**
     * 一键登录
     */
    @JavascriptInterface
    fun oneLogin(paramsJson: String, method: String) {
        handler.post {
            // The listener must be registered before getLoginToken, because results arrive only
            // through it. getLoginToken is given 5000 ms.
            val mAuthHelper = PhoneNumberAuthHelper.getInstance(mActivity, null)
            val mTokenListener: TokenResultListener = object : TokenResultListener {
                // On failure the page gets code 3 with empty data, a toast repeats the message,
                // and the login page is closed.
                override fun onTokenFailed(ret: String) {
                    Log.e("TAG", "获取token失败：$ret")
                    postCallback(
                        method, getCallbackBean(
                            3, "", "获取手机号失败，请用验证码登录"
                        )
                    )
                    ToastUtils.showToast("获取手机号失败，请用验证码登录")
                    mAuthHelper.quitLoginPage()
                }

                // Only result code 600000 posts the token with code 1 and closes the page. 600001
                // is only logged, and any other code produces no callback.
                override fun onTokenSuccess(ret: String) {
                    val tokenRet = TokenRet.fromJson(ret)
                    if (tokenRet.code == "600001") {
                        Log.i("TAG", "唤起授权页成功：$ret")
                    }
                    if (tokenRet.code == "600000") {
                        Log.i("TAG", "获取token成功：$ret")
                        val token = tokenRet.token
                        postCallback(method, getCallbackBean(1, token, "一键登录授权成功"))
                        mAuthHelper.quitLoginPage()
                    }
                }
            }
            mAuthHelper.reporter.setLoggerEnable(true)
            mAuthHelper.setAuthSDKInfo("YOUR_AUTH_SDK_SECRET")
            mAuthHelper.setAuthListener(mTokenListener)

            mAuthHelper.getLoginToken(mActivity, 5000)
        }

    }

    /**
     * 打开新页面
     */
    @JavascriptInterface
    fun openNewWeb(paramsJson: String, method: String) {
        Log.d(TAG, "openNewWeb")
        handler.post {
            try {
                val jsonObject = JSONObject(paramsJson)
                // A missing url answers code 2. A parse or launch exception answers code 101 with
                // its message, which getCallbackBean may still rewrite.
                if (jsonObject.has("url")) {
                    val bundle = Bundle()
                    bundle.putString("url", jsonObject.getString("url"))
                    WebViewActivity.launch(mActivity, bundle)
                } else {
                    postCallback(method, getCallbackBean(2, "", "url不能为空"))
                }
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(101, "", e.message.toString()))
            }
        }
    }

    /**
     * Picks the settings screen by API level. Level 26 and up opens the app's notification
     * settings with the package and uid as extras. Level 22 and below opens general settings.
     * Levels 23 to 25 open the app details page in a new task.
     */
    private fun openPushSetting() {
        val intent = Intent()
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", mActivity.packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", mActivity.applicationInfo.uid)
                mActivity.startActivity(intent)
            }
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 -> {
                intent.action = "android.settings.SETTINGS"
                mActivity.startActivity(intent)
            }
            else -> {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.data = Uri.fromParts("package", mActivity.packageName, null)
                mActivity.startActivity(intent)
            }
        }
    }

    /** 回传H5方法
     * @param method     H5方法
     * @param callbackInfo 回传内容
     */
    fun postCallback(method: String, callbackInfo: String) {
        try {
            handler.post {
                mAgentWeb.jsAccessEntrace.quickCallJs(
                    method, callbackInfo
                )
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * 刷新
     */
    @JavascriptInterface
    fun pullRefresh(paramsJson: String, method: String) {
        // Republishes the flag on the isPullRefresh LiveEventBus channel for any observer. A
        // missing or non-boolean value throws, and nothing is posted.
        val jsonObject = JSONObject(paramsJson)
        val isPullRefresh = jsonObject.getBoolean("isPullRefresh")
        LiveEventBus.get<Boolean>("isPullRefresh").post(isPullRefresh)
    }


    /**
     * 保存图片
     */
    @JavascriptInterface
    fun savePhotos(paramsJson: String, method: String) {
        Log.d(TAG, "savePhotos")
        val jsonObject = JSONObject(paramsJson)
        // Type url adds each array entry as a link, and any other type adds it as data. PhotoSaver
        // is sized with the entry count before any entry is added.
        val type = jsonObject.getString("type")
        val photos: JSONArray = jsonObject.getJSONArray("photos")
        val len = photos.length()
        val photoSaver = PhotoSaver(len)
        if (type == "url") {
            for (i in 0 until len) {
                photoSaver.addUrl(photos.get(i).toString())
            }
        } else {
            for (i in 0 until len) {
                photoSaver.addData(photos.get(i).toString())
            }
        }
    }

    /**
     * 设置剪切板
     */
    @JavascriptInterface
    fun setPasteboard(paramsJson: String, method: String) {
        Log.d(TAG, "setPasteboard")
        ClipboardUtils.setText(mActivity, "")
    }

    /**
     * 分享
     */
    @JavascriptInterface
    fun shareMessage(paramsJson: String, method: String) {
        Log.d(TAG, "shareMessage")
        val jsonObject = JSONObject(paramsJson)
        val platform = jsonObject.getString("platform")
        // platform is a numeric string. 1, 2 and 4 map to WEIXIN, WEIXIN_CIRCLE and QQ, and any
        // other number falls back to WEIXIN. A non-numeric value throws NumberFormatException
        // before anything is shared.
        val share_media: SHARE_MEDIA = when (platform.toInt()) {
            1 -> SHARE_MEDIA.WEIXIN
            2 -> SHARE_MEDIA.WEIXIN_CIRCLE
            4 -> SHARE_MEDIA.QQ
            else -> SHARE_MEDIA.WEIXIN
        }
        var web: UMWeb? = null
        var image: UMImage? = null
        // A non-empty url with title and description shares a web card, using icon as its
        // thumbnail if present. Otherwise an icon alone shares an image. With neither, the share
        // has no media attached.
        if (jsonObject.has("url") && !TextUtils.isEmpty(jsonObject.getString("url"))
            && jsonObject.has("title") && jsonObject.has("description")) {//网页
            web = UMWeb(jsonObject.getString("url"))
            web.title = jsonObject.getString("title")//标题
            if (jsonObject.has("icon")) web.setThumb(UMImage(mActivity, jsonObject.getString("icon")))
            web.description = jsonObject.getString("description")
        } else if (jsonObject.has("icon")) {//图片
            image = UMImage(mActivity, jsonObject.getString("icon"))
        }
        val shareAction: ShareAction = ShareAction(mActivity).setPlatform(share_media)
        web?.let {
            shareAction.withMedia(it)
        }
        image?.let {
            shareAction.withMedia(it)
        }
        // Results map to code 1 on success, 2 on cancel, and 3 on error with the throwable's
        // message. The msg is the text "null" when there is no message.
        shareAction.setCallback(object : UMShareListener {
            override fun onStart(share_media: SHARE_MEDIA) {}

            override fun onResult(share_media: SHARE_MEDIA) {
                postCallback(method, getCallbackBean(1, "", "分享成功"))
            }

            override fun onError(share_media: SHARE_MEDIA, throwable: Throwable?) {
                postCallback(method, getCallbackBean(3, "", throwable?.message.toString()))
            }

            override fun onCancel(share_media: SHARE_MEDIA) {
                postCallback(method, getCallbackBean(2, "", "取消分享"))
            }
        }).share()
    }

    /**
     * 微信支付
     */
    @JavascriptInterface
    fun wxCharge(paramsJson: String, method: String) {
        Log.d(TAG, "wxCharge：$paramsJson")
        val data = JSONObject(paramsJson)
        // Only the partner, prepay, nonce, timestamp and sign fields come from the page. The app
        // id and package value are fixed. Any missing key throws before anything is posted.
        val req = PayReq().apply {
            appId = "YOUR_WECHAT_APP_ID"
            partnerId = data.getString("partner_id")
            prepayId = data.getString("prepay_id")
            packageValue = "Sign=WXPay"
            nonceStr = data.getString("nonce_str")
            timeStamp = data.getString("timestamp")
            sign = data.getString("sign")
        }
        handler.post {
            // 支付结果由 WXPayEntryActivity 经 wx_pay 送回，交给页面
            val payResult = LiveEventBus.get<JSONObject>("wx_pay")
            // mActivity must be a LifecycleOwner, or this cast throws. The observer is registered
            // before sendPay, so it is in place when the result arrives. It removes itself on the
            // first value, so one payment gives one callback. That value is passed on raw, not
            // wrapped by getCallbackBean.
            payResult.observe(mActivity as LifecycleOwner, object : Observer<JSONObject> {
                override fun onChanged(value: JSONObject) {
                    payResult.removeObserver(this)
                    postCallback(method, value.toString())
                }
            })
            PayManager.sendPay(req)
        }
    }

    /**
     * 微信登录
     */
    @JavascriptInterface
    fun wxLogin(paramsJson: String, method: String) {
        // When com.tencent.mm is missing, only a toast is shown and the page receives no callback.
        if (!AppUtils.isAppInstalled(mActivity, "com.tencent.mm")) {
            ToastUtils.showToast("微信未安装")
            return
        }
        UMShareAPI.get(mActivity)
            .getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                override fun onStart(shareMedia: SHARE_MEDIA) {}
                override fun onComplete(
                    shareMedia: SHARE_MEDIA,
                    i: Int,
                    map: Map<String, String>?
                ) {
                    // Copies four profile fields into data, renaming profile_image_url to iconurl.
                    // A null map or a missing key leaves that field out, because JSONObject.put
                    // with a null value removes the key.
                    val info = JSONObject()
                    info.put("openid", map?.get("openid"))
                    info.put("unionid", map?.get("unionid"))
                    info.put("name", map?.get("name"))
                    info.put("iconurl", map?.get("profile_image_url"))
                    postCallback(
                        method, getCallbackBean(
                            1, info.toString(), "授权成功"
                        )
                    )
                }

                override fun onError(shareMedia: SHARE_MEDIA, i: Int, throwable: Throwable?) {
                    // Errors answer code 3 and cancels answer code 2, both with empty data and a
                    // fixed message rather than the throwable's text.
                    postCallback(method, getCallbackBean(3, "", "授权失败"))
                }

                override fun onCancel(shareMedia: SHARE_MEDIA, i: Int) {
                    postCallback(method, getCallbackBean(2, "", "授权取消"))
                }
            })
    }

}
