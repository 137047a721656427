// Stand-in for Google Mobile Ads (an ad service, not rebuilt): loads native ads; see
// AdLoadCallback for how a load answers.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoader private constructor(
    private val adUnitId: String,
    private val onLoaded: NativeAd.OnNativeAdLoadedListener?,
    private val listener: AdListener?
) {
    fun loadAd(request: AdRequest) {
        object : AdLoadCallback<NativeAd>() {
            override fun onAdLoaded(ad: NativeAd) {
                onLoaded?.onNativeAdLoaded(ad)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                listener?.onAdFailedToLoad(error)
            }
        }.answer(adUnitId) { NativeAd("Ad · $adUnitId") }
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var onLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var listener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { onLoaded = listener }
        /**
         * The options are dropped in this stub, unlike Google Mobile Ads, which applies them to
         * the native ads it loads.
         */
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun build() = AdLoader(adUnitId, onLoaded, listener)
    }
}
