/*
 * Hosts a web page, taken from the launching intent's "url" extra, in AgentWeb, with a back
 * button, a title view and pull-to-refresh. onCreate must build the AgentWeb before
 * initPullRefresh, because that method reads its WebView. Two script bridges are attached under
 * the names ddyw and dysdk. The page turns pull refresh on or off through the isPullRefresh event.
 */
package com.daltenex.ddyw.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import web.jsbridge.AndroidJsBridge
import web.jsbridge.SdkJsBridge
import com.daltenex.ddyw.R
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient

open class WebViewActivity : BaseActivity() {

    private lateinit var titleView: TextView

    private lateinit var mAgentWeb: AgentWeb

    private fun bindBackButton() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    private fun initTitleView() {
        titleView = findViewById(R.id.web_tv_title)
    }

    private fun initAgentWeb() {
        val url = pageUrl()
        mAgentWeb =
            AgentWeb.with(this).setAgentWebParent(
                findViewById(R.id.web_container),
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            )
                .useDefaultIndicator()
                .setMainFrameErrorView(
                    com.just.agentweb.filechooser.R.layout.agentweb_error_page, -1
                )
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(url)
        // Append the app marker to the default user agent
        val ua = mAgentWeb.agentWebSettings?.webSettings?.userAgentString
        // The marker is appended with no separator, so anything matching the agent must look for
        // it as a suffix; if the settings are null, nothing changes.
        mAgentWeb.agentWebSettings?.webSettings?.userAgentString = "${ua}dingdingyiwan"
        mAgentWeb.webCreator.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        mAgentWeb.jsInterfaceHolder.addJavaObject("ddyw", AndroidJsBridge(this, mAgentWeb))
        mAgentWeb.jsInterfaceHolder.addJavaObject("dysdk", SdkJsBridge(this, mAgentWeb))
    }

    /**
     * Subclasses can override this to supply a fixed address; it returns null when the extra or
     * the bundle is missing.
     */
    protected open fun pageUrl(): String? = intent.extras?.getString("url")

    /**
     * 下拉刷新：页面通过 pullRefresh 开关，仅在页面位于顶部时触发
     */
    private fun initPullRefresh() {
        val refresh = findViewById<SwipeRefreshLayout>(R.id.web_refresh)
        val webView = mAgentWeb.webCreator.webView
        // Pull refresh waits until the page is at its top: while the WebView can still scroll up,
        // the swipe gesture cannot start.
        refresh.setOnChildScrollUpCallback { _, _ -> webView.canScrollVertically(-1) }
        refresh.setOnRefreshListener {
            webView.reload()
            // The refreshing state is cleared right after reload is requested, so the spinner does
            // not wait for the page to load.
            refresh.isRefreshing = false
        }
        // The subscription is tied to this activity's lifecycle, and each posted value turns the
        // gesture on or off.
        LiveEventBus.get<Boolean>("isPullRefresh").observe(this) { refresh.isEnabled = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        initTitleView()
        initAgentWeb()
        initPullRefresh()
        bindBackButton()
    }

    companion object Launcher {

        /**
         * Always starts the base class, never a subclass; the bundle should carry the "url" extra
         * that pageUrl reads.
         */
        fun launch(context: Context, bundle: Bundle) {
            val i = Intent(context, WebViewActivity::class.java)
            i.putExtras(bundle)
            context.startActivity(i)
        }
    }
}
