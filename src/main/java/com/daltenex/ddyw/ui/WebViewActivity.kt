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
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient

class WebViewActivity : BaseActivity() {

    private lateinit var titleView: TextView

    private lateinit var mAgentWeb: AgentWeb

    private fun bindBackButton() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    private fun initTitleView() {
        titleView = findViewById(R.id.web_tv_title)
    }

    private fun initAgentWeb() {
        val url = intent.extras?.getString("url");
        mAgentWeb =
            AgentWeb.with(this).setAgentWebParent(
                findViewById(R.id.web_container),
                LinearLayout.LayoutParams(-1, -1)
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
        var ua = mAgentWeb.agentWebSettings?.webSettings?.userAgentString
        mAgentWeb.agentWebSettings?.webSettings?.userAgentString = "${ua}dingdingyiwan"
        mAgentWeb.webCreator.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        mAgentWeb.jsInterfaceHolder.addJavaObject("ddyw", AndroidJsBridge(this, mAgentWeb))
        mAgentWeb.jsInterfaceHolder.addJavaObject("dysdk", SdkJsBridge(this, mAgentWeb))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        initTitleView()
        initAgentWeb()
        bindBackButton()
    }

    companion object Launcher {

        fun launch(context: Context, bundle: Bundle) {
            val i = Intent(context, WebViewActivity::class.java)
            i.putExtras(bundle)
            context.startActivity(i)
        }
    }
}
