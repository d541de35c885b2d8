/*
 * Colors or clears the status bar behind an activity, picking the window API by platform level. On
 * Lollipop and later the window paints the bar itself. On KitKat the bar is made translucent and a
 * tint object supplies the color. Below KitKat both methods do nothing.
 */
package app.ui.statusbar

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarUtil {
    fun setStatusBarColor(activity: Activity, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.statusBarColor = color
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            makeStatusBarTransparent(activity)
            val tint = SystemBarTint(activity)
            tint.setTintEnabled(true)
            tint.setTintColor(color)
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun makeStatusBarTransparent(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            val decorView = window.decorView
            // Stable plus fullscreen layout lets content extend under the status bar while insets
            // stay fixed, so content shows through the transparent color set below.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = activity.window
            val winParams = window.attributes
            val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            // OR keeps the window's existing flags and only adds translucency; the attributes are
            // then assigned back so the window applies the change.
            winParams.flags = winParams.flags or bits
            window.attributes = winParams
        }
    }

}
