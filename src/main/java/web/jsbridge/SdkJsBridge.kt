/*
 * Exposes methods to page JavaScript through the WebView bridge: checking whether a package is
 * installed, downloading and installing an APK, opening a URL in the system browser, and launching
 * another app. Bridge calls arrive off the main thread, so every action except the install check
 * is posted to mHandler on the main looper. Download progress comes back as messages to
 * mDownLoadHandler, which passes it to the page's onProgress function.
 */
package web.jsbridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import app.util.AppUtils
import app.util.ToastUtils
import app.core.web.util.download.ApkDownloader
import com.just.agentweb.AgentWeb

class SdkJsBridge(val mActivity: Activity, val mAgentWeb: AgentWeb) {
    private val mHandler: Handler
    private val mDownLoadHandler: Handler

    /**
     * 传入包名，检查apk是否安装
     */
    @JavascriptInterface
    fun checkAppInstalled(packageName: String?): Int {
        // Returns 1 or 0 instead of a Boolean so the page receives a plain number.
        return if (AppUtils.isAppInstalled(mActivity, packageName)) 1 else 0
    }

    /**
     * 传入下载地址和包名，下载并安装
     */
    @JavascriptInterface
    fun downloadAndInstall(downloadUrl: String?, packageName: String?) {
        mHandler.post(object : Runnable {
            override fun run() {
                if (TextUtils.isEmpty(downloadUrl)) {
                    ToastUtils.showToast("下载地址为空")
                    return
                }
                ApkDownloader.download(mActivity, downloadUrl, packageName, mDownLoadHandler)
            }
        })
    }

    /**
     * 传入url，打开系统浏览器
     */
    @JavascriptInterface
    fun openBrowser(url: String?) {
        mHandler.post {
            try {
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showToast("传入的地址为空")
                    return@post
                }
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // NEW_TASK lets the browser start in its own task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                mActivity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 打开其他app
     */
    @JavascriptInterface
    fun startApp(packageName: String?) {
        mHandler.post(object : Runnable {
            override fun run() {
                // An empty name only shows a toast and does not return; a null name, or a package
                // with no launch intent, throws below, and the catch shows the not-found toast.
                if (TextUtils.isEmpty(packageName)) {
                    ToastUtils.showToast("包名为空")
                }
                try {
                    ToastUtils.showToast("即将打开应用...")
                    val packageManager = mActivity.packageManager
                    val intent = packageManager.getLaunchIntentForPackage(
                        packageName!!
                    )
                    intent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    mActivity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showToast("该应用不存在！请稍后再试")
                }
            }
        })
    }

    init {
        mHandler = Handler(Looper.getMainLooper())
        // Created without a looper argument, this handler uses the looper of the thread that
        // builds the bridge.
        mDownLoadHandler = Handler(Handler.Callback { msg ->
            if (msg.what == 1) {
                if (!mActivity.isFinishing) {
                    val progress = msg.arg1
                    val max = msg.arg2
                    val tag = if (msg.obj == null) "" else msg.obj.toString()
                    val javaScriptString = String.format(
                        "javascript:onProgress('%s',%d,%d)",
                        tag,
                        progress,
                        max
                    )
                    Log.i("json", "javaScriptString = $javaScriptString")
                    mAgentWeb.urlLoader.loadUrl(javaScriptString)
                }
            }
            // Returning false lets the Handler's own handleMessage run afterwards as well.
            false
        })
    }
}
