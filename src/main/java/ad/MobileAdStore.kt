/*
 * Keeps one ad cache per placement on top of the Google Mobile Ads SDK and fills it through a
 * waterfall of configured ad units. A caller gets the store from forPlacement and calls provideAd
 * with a ShoppingCart callback. The store keeps only that latest cart, hands it the front cached
 * ad, or starts loading when the cache is empty. startLoading runs up to five rounds on the main
 * dispatcher; each round suspends in awaitLoad while loadAt tries the configs from index 0, moving
 * to the next one through onLoadResult on each failure. Loaded ads are pushed to the front of
 * cachedAds and stay there, even after being handed out, until clearUsedAds empties the list.
 */
package ad

import com.blankj.utilcode.util.LogUtils
import com.wellavio.rose.component.PinkApp
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAdOptions
import java.util.Collections
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 广告仓库
 *
 * @param placement 广告位置
 */
class MobileAdStore private constructor(
    private val placement: AdConfigManager.AdPlacement
) {
    /**
     * Creates all four stores eagerly when the companion is first touched; with the private
     * constructor these are the only instances, so each placement key shares one cache, cart list
     * and loading flag across callers.
     */
    companion object {
        /**
         * 广告仓库
         */
        private val stores = Collections.synchronizedMap(
            mapOf(
                AdConfigManager.AdPlacement.OPEN.key to MobileAdStore(AdConfigManager.AdPlacement.OPEN),
                AdConfigManager.AdPlacement.HOME_NATIVE.key to MobileAdStore(AdConfigManager.AdPlacement.HOME_NATIVE),
                AdConfigManager.AdPlacement.CONNECTIVITY_INTER.key to MobileAdStore(AdConfigManager.AdPlacement.CONNECTIVITY_INTER),
                AdConfigManager.AdPlacement.CONNECT_RESULT_NATIVE.key to MobileAdStore(AdConfigManager.AdPlacement.CONNECT_RESULT_NATIVE)
            )
        )

        /**
         * 获取对应位置的广告仓库
         */
        fun forPlacement(placement: AdConfigManager.AdPlacement): MobileAdStore {
            // 如果仓库中没有对应的广告仓库，抛出异常
            if (!stores.containsKey(placement.key)) {
                // Thrown when the placement's key does not match any of the four keys registered
                // in stores.
                throw IllegalArgumentException("error placement")
            }
            // 返回对应的广告仓库
            return stores[placement.key]!!
        }

        /**
         * 广告加载结果
         */
        private fun onLoadResult(
            placement: AdConfigManager.AdPlacement,
            config: AdConfigManager.MobileAdConfigInfo,
            result: (Boolean) -> Unit,
            store: MobileAdStore,
            configs: List<AdConfigManager.MobileAdConfigInfo>,
            index: Int,
            isSuccess: Boolean
        ) {
            // 记录日志
            LogUtils.dTag("PinkApp[AD]", "transit " + placement.key + " ad, config=" + config + ", isSuccess=" + isSuccess)
            // 如果加载成功，回调结果
            if (isSuccess) {
                // A success stops the waterfall here, so configs after this index are not
                // requested in this round; the ad itself was already pushed into cachedAds by the
                // loader.
                result.invoke(true)
            } else {
                // On failure the next config is tried; with three configs, a failure at index 2
                // calls loadAt with 3, whose getOrNull yields null and reports false for the
                // round.
                store.loadAt(placement, configs, index + 1, result)
            }
        }
    }

    /**
     * 判断广告是否正在加载
     */
    private var loading = false

    /**
     * 加载Job
     */
    private var loadJob: Job? = null

    /**
     * 购物车
     */
    private val shoppingCarts = Collections.synchronizedList(mutableListOf<MobileAdStore.ShoppingCart>())

    /**
     * 缓存的广告
     */
    private val cachedAds = Collections.synchronizedList(mutableListOf<Any>())

    /**
     * 获取广告类型列表
     */
    private fun resolveAdTypes(): List<AdConfigManager.AdUiType> {
        // The returned types are the filter handed to AdConfigManager.findConfigs, so the OPEN
        // placement's waterfall may mix app-open and interstitial units, while the other three
        // accept a single format.
        return when (placement) {
            AdConfigManager.AdPlacement.OPEN -> mutableListOf(
                AdConfigManager.AdUiType.OPEN,
                AdConfigManager.AdUiType.INTER
            )
            AdConfigManager.AdPlacement.HOME_NATIVE -> mutableListOf(AdConfigManager.AdUiType.NATIVE)
            AdConfigManager.AdPlacement.CONNECT_RESULT_NATIVE -> mutableListOf(AdConfigManager.AdUiType.NATIVE)
            AdConfigManager.AdPlacement.CONNECTIVITY_INTER -> mutableListOf(AdConfigManager.AdUiType.INTER)
        }
    }

    /**
     * 广告加载
     */
    private fun loadAt(
        placement: AdConfigManager.AdPlacement,
        configs: List<AdConfigManager.MobileAdConfigInfo>,
        index: Int,
        result: (Boolean) -> Unit
    ) {
        // 获取对应位置的广告配置
        val config = configs.getOrNull(index)
        // 如果没有配置，返回false
        if (config == null) {
            // Reached when configs is empty or every config in it has failed, ending the round
            // with false.
            result.invoke(false)
            return
        }

        // 记录日志
        LogUtils.dTag("PinkApp[AD]", "transit " + placement.key + " ad, config=" + config)

        // 根据配置中的广告类型，调用对应加载方法
        val uiType = config.uiType
        // uiType is matched against each AdUiType key to pick the SDK loader; every branch wraps
        // result in the same onLoadResult call, so the captured index drives the fallback to index
        // + 1.
        if (uiType == AdConfigManager.AdUiType.NATIVE.key) {
            loadNative(
                config = config,
                result = { isSuccess ->
                    onLoadResult(
                        placement,
                        config,
                        result,
                        this,
                        configs,
                        index,
                        isSuccess
                    )
                }
            )
        } else if (uiType == AdConfigManager.AdUiType.OPEN.key) {
            loadOpen(
                config = config,
                result = { isSuccess ->
                    onLoadResult(
                        placement,
                        config,
                        result,
                        this,
                        configs,
                        index,
                        isSuccess
                    )
                }
            )
        } else if (uiType == AdConfigManager.AdUiType.INTER.key) {
            loadInterstitial(
                config = config,
                result = { isSuccess ->
                    onLoadResult(
                        placement,
                        config,
                        result,
                        this,
                        configs,
                        index,
                        isSuccess
                    )
                }
            )
        } else {
            // An unrecognised uiType reports false straight to the round's result without passing
            // through onLoadResult, so configs after it are not tried in this round.
            result.invoke(false)
        }
    }

    /**
     * 加载插页广告
     */
    private fun loadInterstitial(
        config: AdConfigManager.MobileAdConfigInfo,
        result: (Boolean) -> Unit
    ) {
        // 加载插页广告
        InterstitialAd.load(
            PinkApp.requireInstance(),
            config.requestId,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                // A failed interstitial request caches nothing and only signals false, letting
                // onLoadResult move to the next config.
                override fun onAdFailedToLoad(error: LoadAdError) {
                    super.onAdFailedToLoad(error)
                    // 加载失败，回调false
                    result.invoke(false)
                }
                // Inserting at index 0 keeps the newest ad at the front, so the firstOrNull calls
                // in provideAd and startLoading return the most recently loaded ad while older
                // ones remain behind it.
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    super.onAdLoaded(interstitialAd)
                    // 加载成功，将广告存入缓存，并回调true
                    cachedAds.add(0, interstitialAd)
                    result.invoke(true)
                }
            }
        )
    }

    /**
     * 加载原生广告
     */
    private fun loadNative(
        config: AdConfigManager.MobileAdConfigInfo,
        result: (Boolean) -> Unit
    ) {
        // 使用PinkApp类的静态方法获取应用程序的上下文对象，构造一个AdLoader对象，指定广告单元ID
        AdLoader.Builder(PinkApp.requireInstance(), config.requestId)
            // 设置广告成功回调
            .forNativeAd(
                { nativeAd ->
                    cachedAds.add(0, nativeAd)
                    // Signals success only after the native ad has been put at the front of
                    // cachedAds, so awaitLoad's caller can read it right away.
                    result.invoke(true)
                }
            )
            // 设置原生广告选项
            .withNativeAdOptions(NativeAdOptions.Builder().setAdChoicesPlacement(0).build())
            // 设置广告加载失败的回调
            .withAdListener(object : AdListener() {
                // No native ad is cached on this path; the false result hands control to
                // onLoadResult for the next config.
                override fun onAdFailedToLoad(error: LoadAdError) {
                    result.invoke(false)
                }
            })
            // 构建AdLoader对象
            .build()
            // 发起广告请求
            .loadAd(AdRequest.Builder().build())
    }

    /**
     * 加载开屏广告
     */
    private fun loadOpen(
        config: AdConfigManager.MobileAdConfigInfo,
        result: (Boolean) -> Unit
    ) {
        // 加载开屏广告
        AppOpenAd.load(
            PinkApp.requireInstance(),
            config.requestId,
            AdRequest.Builder()
                .build(),
            1,
            object : AppOpenAd.AppOpenAdLoadCallback() {

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    // 加载开屏广告失败，回调false
                    result.invoke(false)
                }

                // Like the interstitial path, the app-open ad goes to the front of the shared
                // cachedAds list, which holds every format loaded for this placement.
                override fun onAdLoaded(appOpenAd: AppOpenAd) {
                    super.onAdLoaded(appOpenAd)
                    // 加载开屏广告成功，将加载的广告添加到缓存，并回调true
                    cachedAds.add(0, appOpenAd)
                    result.invoke(true)
                }
            }
        )
    }

    /**
     * 清除无用广告
     */
    fun clearUsedAds() {
        // 输出日志
        LogUtils.dTag("PinkApp[AD]", "clear " + placement.key + " used ad")
        // 清空已加载的广告
        cachedAds.clear()
    }

    /**
     * 清除购物车
     */
    fun clearShoppingCarts() {
        // 清空购物车
        shoppingCarts.clear()
    }

    /**
     * 移除购物车
     */
    fun removeShoppingCart(shoppingCart: MobileAdStore.ShoppingCart) {
        // 将购物车从购物车列表中移除
        shoppingCarts.remove(shoppingCart)
    }

    /**
     * 开始加载广告
     */
    fun startLoading() {
        // 设置加载标志为true
        loading = true
        // 取消之前的任务
        loadJob?.cancel()
        // 启动协程
        loadJob = MainScope().launch(Dispatchers.Main) {
            // 获取广告配置列表
            val configs = AdConfigManager.findConfigs(placement, resolveAdTypes())
            // 循环加载广告
            var loadTimes = 1
            // A round is one full pass through the waterfall. Rounds 1 to 3 start at once, round 4
            // waits 10 s and round 5 waits 60 s, so a store that never fills spends at least 70 s
            // in delays before giving up.
            while (loadTimes <= 5) {
                // 计算延迟时间
                val delayTime = when (loadTimes) {
                    // delayTime is in seconds; for round 4 it is 10, which the delay call turns
                    // into 10000 ms.
                    4 -> 10; 5 -> 60; else -> 0
                }
                // 输出日志
                LogUtils.dTag("PinkApp[AD]", "try the " + loadTimes + " time load " + placement.key + " waterfall ad, but will be delay " + delayTime + "s")
                // 延迟加载
                delay(delayTime * 1000L)
                // 输出日志
                LogUtils.dTag("PinkApp[AD]", "start load " + placement.key + " waterfall ad, requestTimes=" + loadTimes)
                // 加载广告
                val isLoadSuccess = awaitLoad(configs)
                // 如果加载成功，退出循环
                if (isLoadSuccess) break
                // 输出日志
                LogUtils.dTag("PinkApp[AD]", "fail the " + loadTimes + " time load " + placement.key + " waterfall ad")
                // 如果加载失败次数大于等于最大尝试次数，退出循环
                if (loadTimes >= 5) {
                    // Reached after the fifth failed round; the first cart, if any, is given null
                    // so it learns that no ad is coming.
                    LogUtils.dTag("PinkApp[AD]", "arrived load " + placement.key + " max fail count(" + loadTimes + "), exit")
                    // 取消加载
                    loadJob?.cancel()
                    // loading is cleared before the cart is notified, so a cart that calls
                    // provideAd from inside provide is not turned away by the loading check.
                    loadJob = null
                    // 设置加载标志为false
                    loading = false
                    // 通知购物车加载失败
                    shoppingCarts.firstOrNull()?.provide(null)
                    // Leaves the coroutine so the success path below, which would hand over the
                    // front cached ad, does not also run.
                    return@launch
                }
                // 加载次数加1
                loadTimes++
            }
            // 输出日志
            LogUtils.dTag("PinkApp[AD]", "complete load " + placement.key + " waterfall ad, exit, requestTimes=" + loadTimes)
            // 取消加载
            loadJob?.cancel()
            // The loop ended with a successful round, so cachedAds.firstOrNull is the ad just
            // loaded. With no cart registered it simply stays cached for the next provideAd, and
            // handing it over does not remove it from the list.
            loadJob = null
            // 设置加载标志为false
            loading = false
            // 通知购物车加载成功
            shoppingCarts.firstOrNull()?.provide(cachedAds.firstOrNull())
        }
    }

    /**
     * 获取广告
     */
    fun provideAd(shoppingCart: MobileAdStore.ShoppingCart? = null) {
        // 如果购物车不为空，清除购物车，并将购物车添加到购物车列表中
        if (shoppingCart != null) {
            // At most one cart is kept: a new cart replaces any earlier one, so only the latest
            // caller is notified, while a null argument keeps the cart already registered.
            clearShoppingCarts()
            shoppingCarts.add(shoppingCart)
        }
        // 如果正在加载，返回
        if (loading) {
            // The cart is already registered above, so during a running load it is served when
            // startLoading finishes instead of here.
            LogUtils.dTag("PinkApp[AD]", placement.key + " ad is loading...")
            return
        }
        // 如果广告点击次数已达上限，返回
        if (AdLimits.instance().isClickLimited()) {
            // Both limit checks run before the cache is read, so once AdLimits reports a limit no
            // cached ad is handed out and no load starts; the registered cart is not called.
            LogUtils.dTag("PinkApp[AD]", "ad click limited, not provide any more")
            return
        }
        // 如果广告展示次数已达上限，返回
        if (AdLimits.instance().isShowLimited()) {
            LogUtils.dTag("PinkApp[AD]", "ad show limited, not provide any more")
            return
        }
        // 获取广告
        val cachedAd = cachedAds.firstOrNull()
        // 如果有缓存广告，直接提供，否则加载广告
        if (cachedAd != null) {
            // 记录日志
            LogUtils.dTag("PinkApp[AD]", "provide an " + placement.key + " ad from cache")
            // 获取广告，并通知购物车
            shoppingCarts.firstOrNull()?.provide(cachedAd)
        } else {
            // 记录日志
            LogUtils.dTag("PinkApp[AD]", "no cached " + placement.key + " ad, start loading...")
            // 加载广告
            startLoading()
        }
    }

    /**
     * 购物车接口
     */
    fun interface ShoppingCart {
        /**
         * 当广告加载完成后，通过该方法告知购物车
         */
        fun provide(ad: Any?)
    }

    // 挂起直到瀑布流加载结束，返回是否加载成功
    private suspend fun awaitLoad(configs: List<AdConfigManager.MobileAdConfigInfo>): Boolean =
        suspendCoroutine { cont ->
            loadAt(placement, configs, 0) { ok -> cont.resume(ok) }
        }

}
