/*
 * Asks PackageManager about packages: whether one is installed, and this app's version name.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {
    /**
     * 应用是否已安装
     */
    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        if (packageName.isNullOrEmpty()) return false
        return try {
            // Only whether the lookup throws matters; flags 0 requests no extra details.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * 当前应用的版本名
     */
    fun versionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
