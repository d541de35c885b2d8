/*
 * Gathers device facts: signs of root, signs of an emulator, and hardware identifiers. Root
 * detection passes if any one of three probes succeeds: build tags, known su paths, or running
 * which su. getImeiForSlot tries a source chosen by API level, then the ANDROID_ID setting, then
 * getDeviceIdWithFallback, which tries the public getDeviceId call and then the same method by
 * reflection. Lookups swallow failures and return an empty string, so callers must treat empty as
 * unknown.
 */
package app.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.Locale

object DeviceUtils {
    /**
     * A null TAGS value counts as false, not as a match.
     */
    fun hasTestKeys(): Boolean {
        val buildTags = Build.TAGS
        return buildTags != null && buildTags.contains("test-keys")
    }

    /**
     * Common install locations of an su binary or Superuser package; hasSuBinary only checks that
     * a file exists, not that it can run.
     */
    private val PATHS = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su")

    fun hasSuBinary(): Boolean {
        for (path in PATHS) {
            if (File(path).exists()) {
                return true
            }
        }
        return false
    }

    /**
     * Any line of output from which counts as su being found; a missing which binary or any other
     * failure leaves the result false.
     */
    fun isSuAvailable(): Boolean {
        var process: Process? = null
        var result: Boolean = false
        try {
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            val ir = InputStreamReader(process.inputStream)
            val `in` = BufferedReader(ir)
            result = (`in`.readLine() != null)
        } catch (t: Throwable) {
        } finally {
            if (process != null) process.destroy()
        }
        return result
    }

    fun getAndroidId(context: Context): String? {
        return Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * 获取 IMEI 或者 meid
     */
    fun getDeviceIdWithFallback(context: Context, slotId: Int): String {
        // Only an empty or null result from the public call triggers the reflective retry.
        val id = getDeviceIdForSlot(context, slotId)
        return if (!TextUtils.isEmpty(id)) id else getDeviceIdReflect(context, slotId)
    }

    fun getDeviceIdReflect(context: Context, slotId: Int): String {
        try {
            val telephonyManager = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // getDeviceId(int) is looked up at run time, so a missing method throws and becomes an
            // empty string.
            val getDeviceId = telephonyManager.javaClass.getMethod("getDeviceId", Int::class.javaPrimitiveType)
            return getDeviceId.invoke(telephonyManager, slotId).toString()
        } catch (t: Throwable) {
            return ""
        }
    }

    /**
     * 获取 IMEI 或者 meid
     */
    fun getDeviceIdForSlot(context: Context, slotId: Int): String {
        try {
            val telephonyManager = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // getDeviceId(int) is only called from API 23 on; older versions fall through to the
            // empty return.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return telephonyManager.getDeviceId(slotId)
            }
        } catch (t: Throwable) {
            return ""
        }

        return ""
    }

    /**
     * 获取 IMEI
     */
    fun getImei(context: Context): String? {
        return getImeiForSlot(context, 0)
    }

    /**
     * 获取与 getImei 不同的另一个 IMEI，优先卡槽 1，没有则返回空串。
     */
    fun getBestImei(context: Context): String {
        val imei1 = getImei(context)
        if (TextUtils.isEmpty(imei1)) {
            return ""
        }
        // Example: slot 0 gives A and slot 1 gives B, so B is returned; if slot 1 also gives A, or
        // the ANDROID_ID value, the slot 0 value is compared with imei1 and a match yields an
        // empty string.
        val imeiSlot0 = getImeiForSlot(context, 0)
        val imeiSlot1 = getImeiForSlot(context, 1)
        if (!TextUtils.equals(imeiSlot1, imei1) && !TextUtils.equals(imeiSlot1, getAndroidId(context))) {
            return imeiSlot1
        }
        return if (!TextUtils.equals(imeiSlot0, imei1)) {
            imeiSlot0
        } else ""
    }

    fun getImeiForSlot(context: Context, slotId: Int): String {
        // Without READ_PHONE_STATE no source or fallback is tried and the result is empty.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ""
        }
        var imei: String? = ""
        try {
            val telephonyManager = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and above getImei(int) is reached by reflection, and a null result
                // stays null.
                val getImei = telephonyManager.javaClass.getMethod("getImei", Int::class.javaPrimitiveType)
                imei = getImei.invoke(telephonyManager, slotId)
                        ?.toString()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 to 25 the slot is ignored and one system property is read instead.
                imei = getSystemProperty("ril.gsm.imei")
            } else {
                imei = telephonyManager.deviceId
            }

            // An empty value is replaced by the ANDROID_ID setting, so the result may not be an
            // IMEI.
            if (TextUtils.isEmpty(imei)) {
                imei = Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            }
        } catch (e: Exception) {
        }

        // If every step, including the exception path, left the value null or empty, the device-id
        // chain for the same slot decides.
        return if (imei.isNullOrEmpty()) getDeviceIdWithFallback(context, slotId) else imei
    }

    fun getSystemProperty(key: String): String {
        try {
            // SystemProperties is reached by reflection, with an empty default; any failure also
            // returns empty.
            val clazz = Class.forName("android.os.SystemProperties")
            val getMethod = clazz.getMethod("get", String::class.java, String::class.java)
            return getMethod.invoke(clazz, key, "") as String
        } catch (e: Exception) {
        }

        return ""
    }

    fun isRooted(): Boolean {
        return hasTestKeys() || hasSuBinary() || isSuAvailable()
    }

    fun isEmulator(context: Context): Boolean {
        val telIntent = Intent()
        telIntent.data = Uri.parse("tel:123456")
        telIntent.action = Intent.ACTION_DIAL
        // A device with no activity that can handle a dial intent is treated as an emulator.
        val hasDial = telIntent.resolveActivity(context.packageManager) != null
        // One match among fingerprint, model, serial, manufacturer, brand, device, product or
        // operator name is enough; the unknown-serial test applies only below API 26.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.lowercase(Locale.getDefault()).contains("vbox")
                || Build.FINGERPRINT.lowercase(Locale.getDefault()).contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.SERIAL.equals("unknown", true)
                || Build.SERIAL.equals("android", true)
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT
                || (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                .networkOperatorName.lowercase(Locale.getDefault()) == "android"
                || !hasDial
    }
}
