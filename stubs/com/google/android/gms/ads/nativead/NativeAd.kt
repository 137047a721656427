// Stand-in for Google Mobile Ads' native ad (an ad service, not rebuilt): its headline, until it
// is destroyed.
package com.google.android.gms.ads.nativead

class NativeAd internal constructor(headline: String) {
    var headline: String? = headline
        private set

    fun destroy() {
        headline = null
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}
