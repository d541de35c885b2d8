/*
 * Part of the Aliyun one-tap login stand-in (see PhoneNumberAuthHelper.kt): a token result parsed from JSON.
 */
package com.mobile.auth.gatewayauth.model

import org.json.JSONObject

class TokenRet(val code: String, val msg: String, val token: String) {
    companion object {
        @JvmStatic
        fun fromJson(json: String): TokenRet {
            val obj = JSONObject(json)
            return TokenRet(obj.optString("code"), obj.optString("msg"), obj.optString("token"))
        }
    }
}
