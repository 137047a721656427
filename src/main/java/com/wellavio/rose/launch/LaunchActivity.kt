/*
 * Shows a splash screen whose progress bar grows while an ad for the OPEN placement is requested,
 * and the ad store hands any loaded ad back through provide. Each animation frame widens the bar.
 * If an ad has arrived within the early window, that frame shows it; otherwise the frames run on
 * until the screen moves on. Every path ends in navigateToMain, which opens MainActivity unless a
 * subclass opts out, and then finishes.
 */
package com.wellavio.rose.launch

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.LinearLayoutCompat
import com.blankj.utilcode.util.SizeUtils
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.wellavio.rose.component.BaseBindingActivity
import com.wellavio.rose.main.MainActivity
import ad.AdConfigManager.AdPlacement
import ad.AdManager
import ad.MobileAdStore
import o9.LaunchBinding

open class LaunchActivity : BaseBindingActivity<LaunchBinding>(), MobileAdStore.ShoppingCart {
    /**
     * Values are bar widths in dp; 200 is a full bar, which is set whenever the screen stops
     * animating.
     */
    private val progressAnimator = ValueAnimator.ofInt(0, 200)
    private val adController: MobileAdStore = MobileAdStore.forPlacement(AdPlacement.OPEN)
    /**
     * Written by provide and polled on every animation frame; cleared once the screen moves on.
     */
    private var loadedAd: Any? = null

    override fun createBinding() = LaunchBinding.inflate(layoutInflater)

    override fun onViewBound(savedInstanceState: Bundle?) {
        super.onViewBound(savedInstanceState)
        adController.provideAd(this)
        startProgressAnimation()
    }

    override fun provide(ad: Any?) {
        loadedAd = ad
    }

    override fun onBackPressed() {
        // 禁止返回键
    }

    private fun startProgressAnimation() {
        progressAnimator.duration = 10000L
        progressAnimator.addUpdateListener(::onProgressUpdate)
        progressAnimator.start()
    }

    private fun onProgressUpdate(animator: ValueAnimator) {
        val progress = animator.animatedValue as Int
        setProgressWidth(progress)

        // Equals progress / 10. For example, 57 gives 5, so a loaded ad is shown. 100, half of the
        // animated range, gives 10, so the screen moves on. Values below 10 do nothing.
        val percentage = (10 * (progress / 100.0f)).toInt()
        when {
            percentage in 1..9 -> if (loadedAd != null) showAd()
            percentage >= 10 -> {
                progressAnimator.removeAllUpdateListeners()
                progressAnimator.cancel()
                navigateToMain()
            }
        }
    }

    private fun showAd() {
        // The frames are stopped first so the branch above cannot fire again while the ad is on
        // screen.
        progressAnimator.removeAllUpdateListeners()
        progressAnimator.cancel()
        setProgressWidth(200)

        // Both ad kinds call navigateToMain when they are done; any other object is not shown, and
        // the screen moves on at once.
        when (val ad = loadedAd) {
            is AppOpenAd -> AdManager.getInstance().showAppOpenAd(AdPlacement.OPEN, ad, this, ::navigateToMain)
            is InterstitialAd -> AdManager.getInstance().showInterstitialAd(AdPlacement.OPEN, ad, this, ::navigateToMain)
            else -> {
                MobileAdStore.forPlacement(AdPlacement.OPEN).clearUsedAds()
                navigateToMain()
            }
        }
    }

    private fun navigateToMain() {
        setProgressWidth(200)
        loadedAd = null

        // Subclasses return true to only finish; finish runs in both cases.
        if (!skipMainScreen()) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    protected open fun skipMainScreen(): Boolean = false

    private fun setProgressWidth(progress: Int) {
        binding.progressView.let { view ->
            val params = view.layoutParams as LinearLayoutCompat.LayoutParams
            // progress is used directly as a width in dp.
            params.width = SizeUtils.dp2px(progress.toFloat())
            view.layoutParams = params
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this activity, which was passed to provideAd in onViewBound, so the store no
        // longer holds a destroyed screen.
        adController.removeShoppingCart(this)
        progressAnimator.removeAllUpdateListeners()
        progressAnimator.cancel()
    }
}
