/*
 * Hands a WeChat payment request to the app's shared API object for sending.
 */
package app.util

import com.daltenex.ddyw.App
import com.tencent.mm.opensdk.modelpay.PayReq

object PayManager {
    fun sendPay(payReq: PayReq) {
        App.getWxApi().sendReq(payReq)
    }
}
