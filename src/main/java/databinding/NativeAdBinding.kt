package databinding

import android.view.View
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * The included native ad view (layout native_ad); its root is the NativeAdView.
 */
class NativeAdBinding(root: View) : PlainBinding(root) {
    val nativeAdView = root as NativeAdView
}
