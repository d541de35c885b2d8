/*
 * Saves images to the gallery, each on its own thread. The bytes are fetched from a url or decoded
 * from base64, then decoded to a bitmap and inserted through MediaStore. A shared atomic counter
 * shows the success toast once exactly count images are saved, while each failure shows its own
 * toast and is never counted.
 */
package app.util

import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import com.daltenex.ddyw.App
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

/**
 * 把 count 张图片（网址或 base64 数据）存进相册，全部存好或有一张失败时提示用户
 */
class PhotoSaver(private val count: Int) {
    private val saved = AtomicInteger()

    fun addUrl(url: String) {
        save { URL(url).openStream().use { it.readBytes() } }
    }

    fun addData(base64: String) {
        // Only the text after the first base64, marker is decoded, so a data: url prefix is
        // dropped; without the marker the whole string is decoded.
        save { Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT) }
    }

    private fun save(read: () -> ByteArray) {
        Thread {
            try {
                val bytes = read()
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    ?: throw IllegalArgumentException("not an image")
                val resolver = App.getContext().contentResolver
                MediaStore.Images.Media.insertImage(resolver, bitmap, "IMG_${TimeUtils.currentTime}", null)
                    ?: throw IllegalStateException("not saved")
                if (saved.incrementAndGet() == count) {
                    ToastUtils.showToast("图片已保存到相册")
                }
            } catch (e: Exception) {
                Log.e("PhotoSaver", "save failed", e)
                ToastUtils.showToast("图片保存失败")
            }
        }.start()
    }
}
