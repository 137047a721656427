/*
 * Inflates activity_result with no parent and looks up the result screen's views, including the
 * native ad slot wrapped in NativeAdBinding. Because there is no parent, the root's layout_
 * attributes are ignored and the caller must attach the root itself.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rose.projectyo.R

class ResultBinding private constructor(root: View) : PlainBinding(root) {
    val topBar: View = root.findViewById(R.id.topBar)
    val btnBack: View = root.findViewById(R.id.btnBack)
    val tvStatus: TextView = root.findViewById(R.id.tvStatus)
    val tvDuration: TextView = root.findViewById(R.id.tvDuration)
    val ivFlag: ImageView = root.findViewById(R.id.ivFlag)
    val ivConnectState: ImageView = root.findViewById(R.id.ivConnectState)
    val incNativeAdView = NativeAdBinding(root.findViewById(R.id.incNativeAdView))

    companion object {
        fun inflate(inflater: LayoutInflater) = ResultBinding(inflater.inflate(R.layout.activity_result, null, false))
    }
}
