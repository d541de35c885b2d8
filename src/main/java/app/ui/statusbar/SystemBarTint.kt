/*
 * Tints the status bar area by adding a plain top-aligned view to the window's decor view. The
 * view starts hidden, and the two setters only switch its visibility and its background colour.
 */
package app.ui.statusbar

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * KitKat 上透明状态栏的着色：窗口顶部一块与状态栏等高的视图
 */
class SystemBarTint(activity: Activity) {
    private val tintView = View(activity)

    init {
        val res = activity.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // If the system status_bar_height dimen is missing, the view is 0 px tall and shows
        // nothing.
        val height = if (id > 0) res.getDimensionPixelSize(id) else 0
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        params.gravity = Gravity.TOP
        tintView.layoutParams = params
        tintView.visibility = View.GONE
        (activity.window.decorView as ViewGroup).addView(tintView)
    }

    fun setTintEnabled(enabled: Boolean) {
        tintView.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setTintColor(color: Int) {
        tintView.setBackgroundColor(color)
    }
}
