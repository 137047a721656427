/*
 * Shows app-open, interstitial and native ads for a placement and records each show and click in
 * AdLimits. Full-screen ads get a callback that counts the show and each click as the SDK reports
 * them, and runs onAdClose when the ad is dismissed or fails to show. Native ads are counted as
 * shown as soon as they are bound. Every show path calls clearUsedAds on the placement's
 * MobileAdStore before the ad appears.
 */
package ad

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.LogUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.rose.projectyo.R

/**
 * Shows the ads that MobileAdStore provides and counts each show and click in AdLimits.
 */
class AdManager private constructor() {
    companion object {
        private val manager = AdManager()

        fun getInstance(): AdManager = manager
    }

    fun showAppOpenAd(placement: AdConfigManager.AdPlacement, ad: AppOpenAd, activity: Activity, onAdClose: () -> Unit) {
        // The callback is attached before show, so this display's show, click and close events
        // reach fullScreenCallback.
        ad.fullScreenContentCallback = fullScreenCallback(placement, onAdClose)
        // clearUsedAds runs before show, so it happens even when showing then fails.
        MobileAdStore.forPlacement(placement).clearUsedAds()
        ad.show(activity)
    }

    fun showInterstitialAd(placement: AdConfigManager.AdPlacement, ad: InterstitialAd, activity: Activity, onAdClose: () -> Unit) {
        ad.fullScreenContentCallback = fullScreenCallback(placement, onAdClose)
        MobileAdStore.forPlacement(placement).clearUsedAds()
        ad.show(activity)
    }

    /**
     * onAdClose runs once the ad is dismissed, or at once when it fails to show.
     */
    private fun fullScreenCallback(placement: AdConfigManager.AdPlacement, onAdClose: () -> Unit) =
        object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                LogUtils.dTag("PinkApp[AD]", "show ${placement.key} ad")
                // The count only grows when the SDK reports the ad as shown, so a failed show
                // never counts toward the daily limit.
                AdLimits.instance().countShow()
            }

            override fun onAdClicked() {
                LogUtils.dTag("PinkApp[AD]", "click ${placement.key} ad")
                // Each reported click adds one, so one ad can count several clicks.
                AdLimits.instance().countClick()
            }

            override fun onAdDismissedFullScreenContent() {
                onAdClose()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                LogUtils.eTag("PinkApp[AD]", "fail to show ${placement.key} ad: $adError")
                onAdClose()
            }
        }

    /**
     * Binds the ad into adView at once, destroys it with lifecycleOwner, then calls onAdClose.
     */
    fun showNativeAd(
        placement: AdConfigManager.AdPlacement,
        ad: NativeAd,
        lifecycleOwner: LifecycleOwner,
        adView: NativeAdView,
        onAdClose: () -> Unit
    ) {
        val headline: TextView = adView.findViewById(R.id.adHeadline)
        headline.text = ad.headline
        adView.headlineView = headline
        // Binding happens before visibility and counting; unlike the full-screen path, the show is
        // counted here with no confirmation from the SDK.
        adView.setNativeAd(ad)
        adView.visibility = View.VISIBLE
        LogUtils.dTag("PinkApp[AD]", "show ${placement.key} ad")
        AdLimits.instance().countShow()
        MobileAdStore.forPlacement(placement).clearUsedAds()
        // The ad lives as long as the owner's lifecycle and is destroyed only at its onDestroy;
        // the observer is never removed.
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                ad.destroy()
            }
        })
        // Runs right after binding, while the ad stays visible in adView, since a native ad has no
        // dismiss event here.
        onAdClose()
    }
}
