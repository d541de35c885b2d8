/*
 * Every helper works around Robolectric's hand-driven main looper: posted work runs only when a
 * helper idles it, and threads started by the app are awaited by polling.
 */
package com.daltenex.ddyw

import android.os.Bundle
import android.webkit.WebView
import android.widget.LinearLayout
import com.daltenex.ddyw.ui.MainActivity
import com.daltenex.ddyw.ui.WebViewActivity
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress

/** Test helpers: a web screen opened from the home screen as the app opens it, the page's callbacks, a local HTTP server */
object WebScreen {

    fun open(url: String = "http://127.0.0.1/page"): WebViewActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        WebViewActivity.launch(home, Bundle().apply { putString("url", url) })
        // launch only starts an intent, so the screen is built from the recorded intent to keep
        // its extras.
        val intent = shadowOf(home).nextStartedActivity
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    fun webView(activity: WebViewActivity): WebView {
        val container = activity.findViewById<LinearLayout>(R.id.web_container)
        return (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<WebView>().single()
    }

    /** What the page's function [method] was last called with */
    fun callback(webView: WebView, method: String): JSONObject {
        // Idling first makes sure any reply posted to the main looper has been evaluated.
        ShadowLooper.idleMainLooper()
        val js = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("$method("))
        // For a call like cb("{\"code\":1}"), stripping cb( and ) leaves a quoted JSON string.
        // JSONTokener unquotes it, and the inner text is parsed as the object.
        return JSONObject(JSONTokener(js.removePrefix("$method(").removeSuffix(")")).nextValue() as String)
    }

    fun waitUntil(condition: () -> Boolean) {
        // Checks every 20 ms for up to 10 seconds, draining the main looper each round, and fails
        // with an IllegalStateException once time runs out.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    /** Serves [body] at /file on this machine, or 404 for any other path; gives the server's address */
    fun serve(body: ByteArray): String {
        // Port 0 lets the system choose a free port, which the returned address carries.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val found = exchange.requestURI.path == "/file"
            // For sendResponseHeaders, -1 means no body follows, while a positive size becomes the
            // Content-Length.
            exchange.sendResponseHeaders(if (found) 200 else 404, if (found) body.size.toLong() else -1)
            if (found) exchange.responseBody.write(body)
            exchange.close()
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }
}
