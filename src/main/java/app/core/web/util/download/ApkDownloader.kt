/*
 * Runs the whole download on one new thread into the activity's cache directory. Only after both
 * streams are closed does it ask the UI thread to open the installer through a FileProvider uri.
 * Any exception in that thread is logged with the url and ends in a failure toast, and the
 * installer is then not opened.
 */
package app.core.web.util.download

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.util.Log
import androidx.core.content.FileProvider
import app.util.ToastUtils
import java.io.File
import java.net.URL

/**
 * 在后台下载 apk，把进度发给 handler（what 1，arg1 已下载，arg2 总量，obj 包名），下载完打开系统安装器
 */
object ApkDownloader {
    fun download(activity: Activity, url: String?, packageName: String?, handler: Handler) {
        Thread {
            try {
                // There is one file per package name, so a repeat download overwrites the last
                // one; a null name gives download.apk.
                val file = File(activity.cacheDir, "${packageName ?: "download"}.apk")
                val connection = URL(url).openConnection()
                val max = connection.contentLength
                var progress = 0
                var percent = -1
                connection.getInputStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            progress += read
                            // 已知大小时每变化 1% 报一次，否则每块都报
                            val now = if (max > 0) (progress * 100L / max).toInt() else progress
                            if (now != percent) {
                                percent = now
                                handler.sendMessage(handler.obtainMessage(1, progress, max, packageName))
                            }
                        }
                    }
                }
                activity.runOnUiThread { install(activity, file) }
            } catch (e: Exception) {
                Log.e("ApkDownloader", "download failed: $url", e)
                ToastUtils.showToast("下载失败，请稍后再试")
            }
        }.start()
    }

    private fun install(activity: Activity, file: File) {
        // The authority must match a provider declared as the app package plus .fileprovider whose
        // paths include the cache directory, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }
}
