/*
 * Shows a page in a WebView, with the address taken from the web_url intent extra and a close
 * button that finishes the screen. The WebView follows the activity lifecycle: it is paused and
 * resumed with the activity, and cleared and destroyed when the activity ends.
 */
package com.wellavio.rose.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.wellavio.rose.component.BaseBindingActivity
import o9.WebBinding
import util.StatusBarHelper

class WebActivity : BaseBindingActivity<WebBinding>() {

    private lateinit var webUrl: String

    private fun onCloseClick(view: View) {
        finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewBound(savedInstanceState: Bundle?) {
        super.onViewBound(savedInstanceState)
        StatusBarHelper.fitStatusBar(binding.titleBar)
        // A missing extra becomes an empty string rather than null.
        webUrl = intent.getStringExtra("web_url").orEmpty()
        binding.closeButton.setOnClickListener(::onCloseClick)

        binding.webView.let { webView ->
            webView.settings.apply {
                javaScriptEnabled = true
                // Scripts run, but they may not open new windows on their own.
                javaScriptCanOpenWindowsAutomatically = false
            }
            // Setting a WebViewClient keeps followed links inside this WebView instead of handing
            // them to another app.
            webView.webViewClient = WebViewClientImpl()
            webView.webChromeClient = ChromeClientImpl()
            webView.loadUrl(webUrl)
        }
    }

    override fun createBinding() = WebBinding.inflate(layoutInflater)

    override fun onDestroy() {
        super.onDestroy()
        binding.webView.let { webView ->
            webView.stopLoading()
            webView.clearCache(true)
            webView.clearFormData()
            webView.clearHistory()
            webView.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        binding.webView.let { webView ->
            webView.onPause()
            // pauseTimers acts for the whole process, so it also pauses timers of any other
            // WebView in the app until resumeTimers runs in onResume.
            webView.pauseTimers()
        }
    }

    override fun onResume() {
        super.onResume()
        binding.webView.let { webView ->
            webView.onResume()
            webView.resumeTimers()
        }
    }

    private class WebViewClientImpl : WebViewClient()
    private class ChromeClientImpl : WebChromeClient()
}
