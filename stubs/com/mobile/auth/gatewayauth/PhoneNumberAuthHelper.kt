/*
 * Stand-in for Aliyun one-tap login (com.mobile.auth.gatewayauth), a sign-in service that needs a carrier's
 * gateway and that no registry here serves. getLoginToken always fails with a JSON result.
 */
package com.mobile.auth.gatewayauth

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import org.json.JSONObject

interface TokenResultListener {
    fun onTokenSuccess(ret: String)
    fun onTokenFailed(ret: String)
}

class PhoneNumberAuthHelper private constructor() {

    class Reporter {
        fun setLoggerEnable(enable: Boolean) {}
    }

    val reporter = Reporter()
    private var listener: TokenResultListener? = null

    /**
     * The secret is ignored here, whereas the Aliyun SDK uses it to authorize the app.
     */
    fun setAuthSDKInfo(secret: String) {}

    fun setAuthListener(listener: TokenResultListener?) {
        this.listener = listener
    }

    fun getLoginToken(context: Context, timeout: Int) {
        val ret = JSONObject().put("code", "-1").put("msg", "no carrier gateway here").toString()
        Log.i("PhoneNumberAuthHelper", "getLoginToken: $ret")
        Handler(Looper.getMainLooper()).post { listener?.onTokenFailed(ret) }
    }

    /**
     * Does nothing here, whereas the Aliyun SDK closes its login page.
     */
    fun quitLoginPage() {}

    companion object {
        private val helper = PhoneNumberAuthHelper()

        @JvmStatic
        fun getInstance(context: Context, listener: TokenResultListener?) = helper.apply { this.listener = listener }
    }
}
