/*
 * Part of the Umeng share replacement (see ShareAction.kt): the platforms, each with its app's package.
 */
package com.umeng.socialize.bean

enum class SHARE_MEDIA(val packageName: String) {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq")
}
