/*
 * Inflates fragment_home and looks up the home screen's views once, at construction. The native ad
 * slot is wrapped in NativeAdBinding, so its root must be a NativeAdView or construction throws
 * ClassCastException. The private constructor leaves inflate as the only entry; parent and
 * attachToParent go straight to LayoutInflater.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rose.projectyo.R

class HomeBinding private constructor(root: View) : PlainBinding(root) {
    val styledView: View = root.findViewById(R.id.styledView)
    val btnConnect: ImageView = root.findViewById(R.id.btnConnect)
    val tvTime: TextView = root.findViewById(R.id.tvTime)
    val viewProgress: View = root.findViewById(R.id.viewProgress)
    val imgFlag: ImageView = root.findViewById(R.id.imgFlag)
    val imgConnect: ImageView = root.findViewById(R.id.imgConnect)
    val incNativeAdView = NativeAdBinding(root.findViewById(R.id.incNativeAdView))

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            HomeBinding(inflater.inflate(R.layout.fragment_home, parent, attachToParent))
    }
}
