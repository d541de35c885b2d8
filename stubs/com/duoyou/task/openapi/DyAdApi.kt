/*
 * Stand-in for DuoYou ad tasks (com.duoyou.task.openapi), an ad service that no registry here serves:
 * it logs the request for the ad-task list and shows nothing.
 */
package com.duoyou.task.openapi

import android.app.Activity
import android.util.Log

class DyAdApi private constructor() {
    fun jumpAdList(activity: Activity, userId: String, type: Int) {
        Log.i("DyAdApi", "ad-task list asked for user $userId, type $type")
    }

    companion object {
        private val api = DyAdApi()

        @JvmStatic
        fun getDyAdApi() = api
    }
}
