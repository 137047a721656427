// Stand-in for Google Mobile Ads (an ad service, not rebuilt): a load's outcome. Every load
// answers on the main looper: a blank ad unit id fails (so a waterfall falls through to its next
// unit), any other delivers an ad.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}

    internal fun answer(adUnitId: String, makeAd: () -> AdT) {
        Handler(Looper.getMainLooper()).post {
            if (adUnitId.isBlank()) onAdFailedToLoad(LoadAdError(1, "Invalid ad unit id")) else onAdLoaded(makeAd())
        }
    }
}
