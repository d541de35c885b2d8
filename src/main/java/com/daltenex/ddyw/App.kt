/*
 * Keeps itself in a static field on start and registers the WeChat API with WX_APP_ID, so
 * getContext and getWxApi serve any code that runs after onCreate. Before that the lateinit fields
 * are unset, and both calls throw.
 */
package com.daltenex.ddyw

import android.app.Application
import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class App : Application() {

    /** 设备标识，由 deviceInfo 读取 */
    class Holder {
        var oaid: String = ""
    }

    private lateinit var wxApi: IWXAPI

    override fun onCreate() {
        super.onCreate()
        instance = this
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true)
        wxApi.registerApp(WX_APP_ID)
    }

    companion object {
        const val WX_APP_ID = "YOUR_WECHAT_APP_ID"

        val holder = Holder()

        private lateinit var instance: App

        @JvmStatic
        fun getContext(): Context = instance

        @JvmStatic
        fun getWxApi(): IWXAPI = instance.wxApi
    }
}
