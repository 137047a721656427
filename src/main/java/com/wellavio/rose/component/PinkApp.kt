/*
 * Sets up the app only in the process named com.rose.projectyo: cloud, utilities, MMKV, stored app
 * info, the ads SDK, logging, config and stats. It then watches network changes, activity starts
 * and stops, and the process lifecycle. When the app comes to the foreground, it starts loading
 * the open ad and opens HotLaunchActivity over the top activity, unless LaunchActivity is in the
 * stack. When the app goes to the background, it finishes every activity if MainActivity is
 * absent, and otherwise finishes only HotLaunchActivity and AdActivity. When the ads SDK reports
 * that it is initialized, loading starts for four placements.
 */
package com.wellavio.rose.component

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.wellavio.rose.launch.HotLaunchActivity
import com.wellavio.rose.launch.LaunchActivity
import com.wellavio.rose.main.MainActivity
import com.tencent.mmkv.MMKV
import ad.AdConfigManager.AdPlacement
import ad.MobileAdStore
import cloud.Cloud
import cloud.CloudInit
import config.ConfigRepository
import app.log.LogMessenger
import startup.AppStarter
import stats.StatsTracker
import util.ProcessUtils
import kotlin.math.max

class PinkApp : Application(), LifecycleObserver {
    /**
     * This goes up in onActivityStarted and down in onActivityStopped.
     */
    private var startedActivityCount: Int = 0
    /**
     * True while at least one activity is between onActivityStarted and onActivityStopped, as
     * counted by the callbacks registered in onCreate.
     */
    val hasStartedActivity: Boolean
        get() = startedActivityCount > 0

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppStart() {
        LogUtils.dTag("PinkApp", "app on foreground")
        // While LaunchActivity is in the stack, no ad load starts and no HotLaunchActivity is
        // opened over it.
        if (ActivityUtils.isActivityExistsInStack(LaunchActivity::class.java)) {
            return
        }
        MobileAdStore.forPlacement(AdPlacement.OPEN).startLoading()
        val current = ActivityUtils.getTopActivity()
        // Started from the top activity's context; if there is no top activity, nothing is
        // launched.
        current?.startActivity(Intent(current, HotLaunchActivity::class.java))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppStop() {
        LogUtils.dTag("PinkApp", "app on background")
        if (!ActivityUtils.isActivityExistsInStack(MainActivity::class.java)) {
            ActivityUtils.finishAllActivities(false)
        } else {
            ActivityUtils.finishActivity(HotLaunchActivity::class.java)
            ActivityUtils.finishActivity(AdActivity::class.java)
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppStarter.Loader.start(this, null)
        val processName = ProcessUtils.getProcessName()
        // Other processes skip all of this setup, including the lifecycle observer, so onAppStart
        // and onAppStop are not registered there. AppStarter.Loader still runs in every process.
        if (processName == "com.rose.projectyo") {
            CloudInit.initialize(Cloud, this)
            Utils.init(this)
            // Must come before AppInfoStore.checkAppVersion, because AppInfoStore reads the
            // default MMKV instance on first access.
            MMKV.initialize(this)
            AppInfoStore.checkAppVersion()
            MobileAds.initialize(this) { onAdSdkInit(it) }
            LogMessenger.initialize()
            ConfigRepository.initialize()
            StatsTracker.initialize()
            registerNetworkListener()
            registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }

                override fun onActivityStarted(activity: Activity) {
                    startedActivityCount += 1
                }

                override fun onActivityResumed(activity: Activity) {
                }

                override fun onActivityPaused(activity: Activity) {
                }

                override fun onActivityStopped(activity: Activity) {
                    // Clamped at zero, so a stop without a matching counted start cannot make the
                    // count negative.
                    startedActivityCount = max(0, startedActivityCount - 1)
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                }
            })
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        }
    }

    private fun registerNetworkListener() {
        NetworkUtils.registerNetworkStatusChangedListener(NetworkListener())
    }

    class NetworkListener : NetworkUtils.OnNetworkStatusChangedListener {
        override fun onDisconnected() {
        }

        override fun onConnected(networkType: NetworkUtils.NetworkType) {
            // A new LogMessenger is created on each reconnect to retry posting logs.
            LogMessenger().retryPostLog()
        }
    }

    companion object {
        private lateinit var instance: PinkApp

        /**
         * instance is set at the start of onCreate, so calling this earlier throws
         * UninitializedPropertyAccessException.
         */
        fun requireInstance(): PinkApp {
            return instance
        }

        private fun onAdSdkInit(status: InitializationStatus) {
            LogUtils.dTag("PinkApp[AD]", "sdk initialize complete")
            MobileAdStore.forPlacement(AdPlacement.OPEN).startLoading()
            MobileAdStore.forPlacement(AdPlacement.HOME_NATIVE).startLoading()
            MobileAdStore.forPlacement(AdPlacement.CONNECTIVITY_INTER).startLoading()
            MobileAdStore.forPlacement(AdPlacement.CONNECT_RESULT_NATIVE).startLoading()
        }
    }
}
