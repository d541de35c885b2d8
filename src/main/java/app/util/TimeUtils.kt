/*
 * Exposes the current wall-clock time in milliseconds since the epoch.
 */
package app.util

object TimeUtils {
    /**
     * 返回当前系统时间
     */
    @JvmStatic
    val currentTime: Long
        get() = System.currentTimeMillis()
}
