// Stand-in for Google Mobile Ads' AdActivity (an ad service, not rebuilt): shows a full-screen ad
// as a plain page with its unit id; a tap on it is a click, and leaving the page dismisses it.
package com.google.android.gms.ads

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

class AdActivity : Activity() {
    private var ad: FullScreenAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ad = showing.also { showing = null }
        setContentView(TextView(this).apply {
            text = "Ad · ${ad?.adUnitId}"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
            setOnClickListener { ad?.fullScreenContentCallback?.onAdClicked() }
        })
        ad?.fullScreenContentCallback?.onAdShowedFullScreenContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        ad?.fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        internal var showing: FullScreenAd? = null
    }
}
