/*
 * Turns a payment response into a JSON message, posts it on the wx_pay event, and then closes;
 * requests are ignored.
 */
package com.daltenex.ddyw.wxapi

import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.umeng.socialize.weixin.view.WXCallbackActivity
import org.json.JSONObject

class WXPayEntryActivity : WXCallbackActivity() {
    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val json = JSONObject()
            // Codes are 1 for success, 2 for a general error and 3 for user cancel; any other
            // error leaves "code" out, while "data" and "msg" are always set.
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> json.put("code", 1)
                BaseResp.ErrCode.ERR_COMM -> json.put("code", 2)
                BaseResp.ErrCode.ERR_USER_CANCEL -> json.put("code", 3)
            }
            json.put("data", "")
            json.put("msg", resp.errStr ?: "")
            LiveEventBus.get<JSONObject>("wx_pay").post(json)
        }

        finish()
    }

}
