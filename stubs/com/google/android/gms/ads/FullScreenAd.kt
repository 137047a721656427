// Stand-in for Google Mobile Ads (an ad service, not rebuilt): what its app-open and interstitial
// ads share. show(activity) opens AdActivity with the ad, which reports it shown, a click on it,
// and dismissed when it closes.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Intent

abstract class FullScreenAd(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        AdActivity.showing = this
        activity.startActivity(Intent(activity, AdActivity::class.java))
    }
}
