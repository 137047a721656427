// Stand-in for Google Mobile Ads' native ad options (an ad service, not rebuilt).
package com.google.android.gms.ads.nativead

class NativeAdOptions private constructor(val adChoicesPlacement: Int) {
    class Builder {
        private var adChoicesPlacement = 1

        fun setAdChoicesPlacement(placement: Int) = apply { adChoicesPlacement = placement }
        fun build() = NativeAdOptions(adChoicesPlacement)
    }
}
