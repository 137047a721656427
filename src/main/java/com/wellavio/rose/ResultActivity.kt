/*
 * Shows the result of a connect or disconnect, chosen by the "result" intent extra, and fills a
 * native ad slot. For "started" it shows the connected config's flag and registers for
 * connection-time updates. For "end" it shows the selected config's flag and a duration computed
 * once from the stored starting time. The ad flow runs as follows: onStart asks the
 * CONNECT_RESULT_NATIVE store for an ad while none is held, the store answers through provide, and
 * onDestroy clears that store's carts and unregisters the listener.
 */
package com.wellavio.rose

import android.graphics.Color
import android.os.Bundle
import ad.AdConfigManager.AdPlacement
import ad.AdManager
import ad.MobileAdStore
import ad.MobileAdStore.ShoppingCart
import com.google.android.gms.ads.nativead.NativeAd
import com.wellavio.rose.component.BaseBindingActivity
import com.wellavio.rose.component.formatDuration
import com.rose.projectyo.R
import app.pink.ConnectionManager
import databinding.ResultBinding
import util.StatusBarHelper

class ResultActivity : BaseBindingActivity<ResultBinding>(),
    ConnectionManager.ConnectionTimeListener, ShoppingCart {

    override fun createBinding(): ResultBinding {
        return ResultBinding.inflate(layoutInflater)
    }

    override fun onViewBound(savedInstanceState: Bundle?) {
        super.onViewBound(savedInstanceState)
        StatusBarHelper.fitStatusBar(uiBinding.topBar)
        bindResult()
    }

    private fun bindResult() {
        uiBinding.btnBack.setOnClickListener {
            onBackPressed()
        }
        val result = intent.getStringExtra("result")
        // A result other than "started" or "end", including a missing extra, leaves the title
        // empty and the colour and images as they are.
        var title = ""
        if (result == "started") {
            uiBinding.tvDuration.setTextColor(Color.parseColor("#6CFF52"))
            val connectionManager = ConnectionManager.connectionManager
            val config = connectionManager.connectedConfig
            uiBinding.ivFlag.setImageResource(ConnectionManager.getFlagResource(config))
            uiBinding.ivConnectState.setImageResource(R.mipmap.img_connect2)
            // Registered only on the started path, so the duration keeps updating while connected;
            // onDestroy removes this listener.
            connectionManager.addListener(this)
            title = "Connect success"
        } else if (result == "end") {
            uiBinding.tvDuration.setTextColor(Color.parseColor("#FFEEAB"))
            val connectionManager = ConnectionManager.connectionManager
            val config = connectionManager.selectedConfig
            uiBinding.ivFlag.setImageResource(ConnectionManager.getFlagResource(config))
            uiBinding.ivConnectState.setImageResource(R.mipmap.img_connect)
            // Called directly rather than through the listener, so the disconnected duration is
            // set once and does not update.
            this.onStartingTimeChanged(ConnectionManager.connectionManager.startingTime)
            title = "Disconnected"
        }
        uiBinding.tvStatus.setText(title)
    }

    private var nativeAd: NativeAd? = null

    override fun provide(ad: Any?) {
        // The previous ad is destroyed before it is replaced. An argument that is not a NativeAd
        // leaves nativeAd null, and nothing is shown.
        nativeAd?.destroy()
        nativeAd = ad as? NativeAd
        nativeAd?.let { nativeAd ->
            val adView = uiBinding.incNativeAdView.nativeAdView
            AdManager.getInstance().showNativeAd(
                AdPlacement.CONNECT_RESULT_NATIVE,
                nativeAd, lifecycleOwner = this, adView, onAdClose = {
                    MobileAdStore.forPlacement(AdPlacement.CONNECT_RESULT_NATIVE).clearShoppingCarts()
                }
            )
        }
    }

    override fun onStartingTimeChanged(startingTime: Long) {
        uiBinding.tvDuration.setText(formatDuration(startingTime))
    }

    override fun onDestroy() {
        super.onDestroy()
        MobileAdStore.forPlacement(AdPlacement.CONNECT_RESULT_NATIVE).clearShoppingCarts()
        ConnectionManager.connectionManager.removeListener(this)
        nativeAd = null
    }

    override fun onStart() {
        super.onStart()
        // Requests an ad only when none is held, so coming back to the screen keeps the ad already
        // shown.
        if (nativeAd == null) {
            MobileAdStore.forPlacement(AdPlacement.CONNECT_RESULT_NATIVE).provideAd(this)
        }
    }
}
