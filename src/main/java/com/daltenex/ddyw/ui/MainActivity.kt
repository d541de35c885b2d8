/*
 * Gives WebViewActivity the home_url string resource as the page to load.
 */
package com.daltenex.ddyw.ui

import com.daltenex.ddyw.R

/**
 * 首页：在 WebViewActivity 的网页界面中打开 H5 首页
 */
class MainActivity : WebViewActivity() {

    override fun pageUrl(): String? = getString(R.string.home_url)
}
