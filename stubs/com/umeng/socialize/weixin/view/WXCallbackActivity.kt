/*
 * Part of the Umeng share replacement (see ShareAction.kt): the Activity that WeChat calls back. It hands
 * WeChat's intent to the WeChat SDK's IWXAPI.handleIntent, which calls onReq / onResp; then it closes.
 */
package com.umeng.socialize.weixin.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

open class WXCallbackActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        if (!WXAPIFactory.createWXAPI(this, null, false).handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    /**
     * Closes without passing the response on, whereas Umeng's version hands it to its share
     * handler.
     */
    override fun onResp(resp: BaseResp) {
        finish()
    }
}
