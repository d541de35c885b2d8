package com.daltenex.ddyw.wxapi

import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.umeng.socialize.weixin.view.WXCallbackActivity
import org.json.JSONObject

class WXPayEntryActivity : WXCallbackActivity() {
    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        // 5: WeChat pay response
        if (resp.type == 5) {
            var json = JSONObject()
            when (resp.errCode) {
                0 -> json.put("code", 1)
                -1 -> json.put("code", 2)
                -2 -> json.put("code", 3)
            }
            json.put("data", "")
            json.put("msg", resp.errStr ?: "")
            LiveEventBus.get<JSONObject>("wx_pay").post(json);
        }

        finish()
    }

}
