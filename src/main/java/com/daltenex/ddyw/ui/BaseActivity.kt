/*
 * Base for the app's screens: after the standard setup, every subclass has StatusBarUtil colour
 * its status bar with the theme's colorPrimary.
 */
package com.daltenex.ddyw.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.ui.statusbar.StatusBarUtil
import com.daltenex.ddyw.R

open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary))
    }
}
