/*
 * Shows short toasts from any thread by posting the work to the main looper and using the
 * application context.
 */
package app.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.daltenex.ddyw.App

object ToastUtils {
    /**
     * 确保在主线程可以show
     */
    @JvmStatic
    fun showToast(text: CharSequence) {
        Handler(Looper.getMainLooper()).post { makeToast(text) }
    }

    private fun makeToast(text: CharSequence) {
        val toast = Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT)
        toast.show()
    }
}
