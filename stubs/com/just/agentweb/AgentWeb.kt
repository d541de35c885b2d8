/*
 * Replacement for AgentWeb (com.just.agentweb), which no registry here serves: a small web screen on
 * android.webkit.WebView with only the members that the app calls. It creates the WebView in the given
 * parent, shows a progress bar while a page loads, loads urls, adds JavaScript objects, calls page
 * functions, shows the error layout when the main page fails and opens other apps' links as asked.
 */
package com.just.agentweb

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import org.json.JSONObject

class AgentWeb private constructor(private val builder: Builder) {

    enum class SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    class Builder internal constructor(internal val activity: Activity) {
        internal lateinit var parent: ViewGroup
        internal lateinit var layoutParams: ViewGroup.LayoutParams
        internal var indicator = false
        internal var errorLayout = 0
        internal var errorClickId = -1
        internal var openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        fun useDefaultIndicator() = apply { indicator = true }

        /** clickViewId -1: a tap anywhere on the error layout reloads */
        fun setMainFrameErrorView(layoutRes: Int, clickViewId: Int) = apply {
            errorLayout = layoutRes
            errorClickId = clickViewId
        }

        /** Android's WebView since API 17 exposes only @JavascriptInterface methods, which both types ask for */
        fun setSecurityType(type: SecurityType) = this

        fun setOpenOtherPageWays(ways: DefaultWebClient.OpenOtherPageWays) = apply { openOtherPageWays = ways }

        /** Links outside http(s) are never loaded in the page here (see shouldOverrideUrlLoading) */
        fun interceptUnkownUrl() = this

        fun createAgentWeb() = AgentWeb(this)
    }

    class WebCreator(val webView: WebView)

    class AgentWebSettings(val webSettings: WebSettings)

    class JsInterfaceHolder(private val webView: WebView) {
        fun addJavaObject(name: String, obj: Any) = apply { webView.addJavascriptInterface(obj, name) }
    }

    class JsAccessEntrace(private val webView: WebView) {
        /** Calls the page's function with each argument as a quoted string */
        fun quickCallJs(method: String, vararg params: String) {
            webView.evaluateJavascript(params.joinToString(",", "$method(", ")") { JSONObject.quote(it) }, null)
        }
    }

    class UrlLoader(private val webView: WebView) {
        fun loadUrl(url: String) = webView.loadUrl(url)
    }

    private val webView = WebView(builder.activity)
    val webCreator = WebCreator(webView)
    val agentWebSettings = AgentWebSettings(webView.settings)
    val jsInterfaceHolder = JsInterfaceHolder(webView)
    val jsAccessEntrace = JsAccessEntrace(webView)
    val urlLoader = UrlLoader(webView)
    private var errorView: View? = null

    init {
        // AgentWeb's defaults also change many more settings, such as zoom, caching and file
        // access; this stub turns on only these two.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        if (builder.indicator) {
            val progress = ProgressBar(builder.activity, null, android.R.attr.progressBarStyleHorizontal)
            builder.parent.addView(progress, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6))
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    progress.progress = newProgress
                    progress.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                }
            }
        }
        builder.parent.addView(webView, builder.layoutParams)
        webView.webViewClient = Client()
    }

    fun ready() = this

    fun go(url: String?) = apply { if (!url.isNullOrEmpty()) webView.loadUrl(url) }

    private inner class Client : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            errorView?.visibility = View.GONE
            webView.visibility = View.VISIBLE
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame && builder.errorLayout != 0) showError()
        }

        /** A link to another app: DERECT opens that app, ASK asks first, DISALLOW drops it */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val uri = request.url
            if (uri.scheme == "http" || uri.scheme == "https") return false
            val open = { builder.activity.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
            when (builder.openOtherPageWays) {
                DefaultWebClient.OpenOtherPageWays.DERECT -> runCatching(open)
                DefaultWebClient.OpenOtherPageWays.ASK -> AlertDialog.Builder(builder.activity).setMessage("是否打开其他应用？")
                    .setPositiveButton(android.R.string.ok) { _, _ -> runCatching(open) }.show()
                DefaultWebClient.OpenOtherPageWays.DISALLOW -> Unit
            }
            return true
        }
    }

    private fun showError() {
        val view = errorView ?: LayoutInflater.from(builder.activity).inflate(builder.errorLayout, builder.parent, false).also {
            builder.parent.addView(it)
            errorView = it
            val reload = if (builder.errorClickId == -1) it else it.findViewById(builder.errorClickId)
            reload.setOnClickListener { webView.reload() }
        }
        view.visibility = View.VISIBLE
        webView.visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Builder(activity)
    }
}
