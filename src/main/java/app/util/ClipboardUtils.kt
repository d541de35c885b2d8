/*
 * Reads and writes plain text on the system clipboard through ClipboardManager.
 */
package app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtils {
    private fun manager(context: Context) =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * 剪切板上的文字，没有则为空串
     */
    fun getText(context: Context): String {
        val clip = manager(context).primaryClip
        if (clip == null || clip.itemCount == 0) return ""
        // Only the first item is read, and coerceToText also turns uri or intent items into text.
        return clip.getItemAt(0).coerceToText(context)?.toString() ?: ""
    }

    fun setText(context: Context, text: String) {
        // Replaces the whole clip with this one item.
        manager(context).setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
