/*
 * Inflates activity_web with no parent and looks up the title bar, close button and WebView once,
 * at construction. The caller attaches the root.
 */
package o9

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import com.rose.projectyo.R
import databinding.PlainBinding

class WebBinding private constructor(root: View) : PlainBinding(root) {
    val titleBar: View = root.findViewById(R.id.titleBar)
    val closeButton: View = root.findViewById(R.id.closeButton)
    val webView: WebView = root.findViewById(R.id.webView)

    companion object {
        fun inflate(inflater: LayoutInflater) = WebBinding(inflater.inflate(R.layout.activity_web, null, false))
    }
}
