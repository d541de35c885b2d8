/*
 * Adds nothing to WXCallbackActivity; every callback uses that class's handling.
 */
package com.daltenex.ddyw.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity: WXCallbackActivity(){
}
