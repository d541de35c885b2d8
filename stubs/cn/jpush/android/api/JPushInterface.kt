/*
 * Stand-in for JPush (cn.jpush.android.api), a push service that needs its server and that no registry here
 * serves: the device is never registered, so its registration id is empty.
 */
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    @JvmStatic
    fun getRegistrationID(context: Context) = ""
}
