// Stand-in for Google Mobile Ads (an ad service, not rebuilt): a native ad loader's listener.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdFailedToLoad(error: LoadAdError) {}
}
