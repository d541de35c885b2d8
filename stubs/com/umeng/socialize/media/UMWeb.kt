/*
 * Part of the Umeng share replacement (see ShareAction.kt): what is shared, a web page or an image.
 */
package com.umeng.socialize.media

import android.content.Context

class UMImage(context: Context, val url: String)

class UMWeb(val url: String) {
    var title: String? = null
    var description: String? = null
    /**
     * The thumbnail is kept but never shared, unlike in Umeng.
     */
    private var thumb: UMImage? = null

    fun setThumb(thumb: UMImage) {
        this.thumb = thumb
    }
}
