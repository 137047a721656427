/*
 * Runs the home screen's VPN on/off toggle and keeps its images, progress bar, elapsed-time
 * counter and native ad in step with the connection. A click either stops the VPN or checks VPN
 * permission and starts it. Each path disables the button and runs a 10 s countdown that animates
 * the bar. The countdown either finishes or hands off early to an interstitial ad. Status changes
 * go through setStatus, which writes ConnectionManager's state and the view model's LiveData, and
 * the LiveData observer redraws the screen in updateUi. ConnectionMonitor callbacks record the
 * service state, which the countdown reads to decide success and when to show the ad.
 */
package app.home

import android.content.Intent
import android.graphics.Color
import android.net.VpnService
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.shadowsocks.bg.BaseService
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.wellavio.rose.ResultActivity
import com.wellavio.rose.component.BaseBindingFragment
import com.wellavio.rose.component.PinkApp
import com.wellavio.rose.component.formatDuration
import com.wellavio.rose.main.MainActivity
import databinding.HomeBinding
import vpn.ConnectionMonitor
import vpn.ServiceInterface
import ad.AdConfigManager.AdPlacement
import ad.AdManager
import ad.MobileAdStore
import ad.MobileAdStore.ShoppingCart
import app.pink.ConnectionManager
import app.pink.ConnectionState
import contract.VpnPermissionContract
import util.StatusBarHelper

// Home page, rendered inside the fragment host.
class HomeFragment : BaseBindingFragment<HomeBinding>(), ConnectionMonitor.Callback {
    /**
     * Scoped to this fragment, so status and elapsed time outlive view recreation but not the
     * fragment itself.
     */
    private val viewModel: HomeViewModel by viewModels()

    /**
     * Last state reported by the monitor in onStateChanged; the countdown compares against it on
     * every tick and at finish.
     */
    private var serviceState = BaseService.State.Idle

    /**
     * Holds the connection status and elapsed connected time in milliseconds; the getters hand out
     * the mutable LiveData so the fragment writes values directly.
     */
    class HomeViewModel : ViewModel(){
        private val statusLiveData = MutableLiveData<ConnectionState>()
        private val timeLiveData = MutableLiveData<Long>()

        fun getTimeLiveData(): MutableLiveData<Long> {
            return timeLiveData
        }

        fun getStatusLiveData(): MutableLiveData<ConnectionState> {
            return statusLiveData
        }
    }

    // 连接监控器
    private val connectionMonitor = ConnectionMonitor(true)
    /**
     * Current home native ad; onNativeAdLoaded destroys it when a newer one replaces it.
     */
    private var nativeAd: NativeAd? = null

    // 倒计时器
    private var countDownTimer: CountDownTimer? = null
    // 是否待弹ResultActivity
    private var resultPending = false

    // VPN 权限启动器，授权成功后启动 VPN
    private val vpnPermissionLauncher: ActivityResultLauncher<Void?> =
        registerForActivityResult(
            VpnPermissionContract()
        ) { denied ->
            onPermissionResult(denied)
        }
    // 是否待启动 VPN（请求权限）
    private var vpnPermissionPending = false

    /**
     * Wires the toggle, starts observing status and time for the view's lifetime, then binds the
     * connection monitor so its callbacks can set the initial status.
     */
    override fun onFirstViewCreated(savedInstanceState: Bundle?) {
        super.onFirstViewCreated(savedInstanceState)

        StatusBarHelper.fitStatusBar(binding.styledView)

        binding.btnConnect.setOnClickListener { onConnectClick(it) }

        //////处理状态、时间变化//////
        viewModel.getStatusLiveData().observe(this.viewLifecycleOwner) { status -> onStatusChanged(status) }
        viewModel.getTimeLiveData().observe(this.viewLifecycleOwner) { time -> onTimeChanged(time) }

        // 注册连接监控
        connectionMonitor.connect(requireActivity(), this)
    }

    private fun onConnectClick(view: View) {
        onToggleClick()
    }

    //根据当前状态更新UI
    private fun onStatusChanged(status: ConnectionState?) {
        // A null status is drawn as END.
        updateUi(status ?: ConnectionState.END)
    }

    //更新UI显示的时间
    private fun onTimeChanged(time: Long) {
        // The LiveData holds milliseconds, so 65000 is passed to formatDuration as 65 s of
        // connection.
        binding.tvTime.text = formatDuration(time)
    }

    // 权限回调
    private fun onPermissionResult(denied: Boolean) {
        // Connects only when permission was granted and this fragment asked for it; after a denial
        // the pending flag stays set.
        if (!denied && vpnPermissionPending) {
            vpnPermissionPending = false
            startConnect()
        }
    }

    override fun onServiceStopped() {
        super.onServiceStopped()
        setStatus(ConnectionState.END)
    }

    /**
     * The service reports its state as an index into BaseService.State. Connected shows STARTED
     * with a full bar, and Stopped shows END. Any other state leaves the status as it was, while a
     * RemoteException falls back to END.
     */
    override fun onServiceConnected(service: ServiceInterface) {
        try {
            val state: BaseService.State? =
                     BaseService.State.values()[service.getState()]
            if (state == BaseService.State.Connected) {
                setStatus(ConnectionState.STARTED)
                setProgressWidth(100)
            } else if (state == BaseService.State.Stopped) {
                setStatus(ConnectionState.END)
            }
        } catch (e: RemoteException) {
            setStatus(ConnectionState.END)
        }
    }

    override fun onServiceResumed() {
        super.onServiceResumed()
        // Unbinding and rebinding the monitor makes it deliver onServiceConnected again, so the
        // screen picks up the current service state.
        val activity = activity ?: return
        connectionMonitor.disconnect(activity)
        connectionMonitor.connect(activity, this)
    }

    override fun onStateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        serviceState = state
        // Once connected, the config in use becomes the selected one.
        if(serviceState == BaseService.State.Connected){
            val appManager = ConnectionManager.connectionManager
            appManager.selectedConfig = appManager.connectedConfig
        }
    }

    private fun setStatus(status: ConnectionState) {
        // The shared state is written even when the LiveData already holds this status.
        ConnectionManager.connectionManager.state = status

        // Skipping equal values keeps updateUi from rerunning for the same status, which for
        // STARTED would post a second tick chain and try openResult again.
        if (viewModel.getStatusLiveData().value == status) return
        viewModel.getStatusLiveData().value = status
    }

    /**
     * Disables the toggle and shows STARTING before the asynchronous connect, so a second click
     * cannot start another attempt meanwhile.
     */
    private fun startConnect() {
        disableButton()
        setStatus(ConnectionState.STARTING)
        // 启动vpn
        ConnectionManager.connect()

        // 连接请求是异步的，用倒计时提供进度反馈
        startCountdown(onFinished = {
            if (serviceState == BaseService.State.Connected) {
                // Success is judged only by the service state at the moment the countdown ends;
                // resultPending lets updateUi open the result screen for STARTED.
                resultPending = true
                applyStatus(ConnectionState.STARTED)
            } else {
                // A connection that is not up after the countdown is torn down and reported with a
                // toast.
                ConnectionManager.stopVpn()
                applyStatus(ConnectionState.END)
                ToastUtils.showShort("Connected Failed")
            }

            restoreButton()
        }, isStarting = true)
    }

    /**
     * Unlike startConnect, the outcome is not checked: after the countdown the status always
     * becomes END with a result pending.
     */
    private fun stopConnect(){
        disableButton()
        setStatus(ConnectionState.ENDING)
        //关闭vpn
        ConnectionManager.stopVpn()
        startCountdown(onFinished = {
            resultPending = true
            restoreButton()
            applyStatus(ConnectionState.END)
        })
    }



    //获取开启停止vpn 的倒计时
    private fun startCountdown(onFinished: () -> Unit, isStarting: Boolean = false) {
        // Without a MainActivity host no timer is started, so onFinished is not called.
        val activity = activity as? MainActivity ?: return
        // Requests the interstitial first so it can be ready by the time the timer reaches its ad
        // window.
        preloadConnectInterstitial()

        // Only one countdown runs at a time; a running one is cancelled without calling its
        // onFinished.
        countDownTimer?.cancel()
        countDownTimer = ConnectCountDownTimer(isStarting, activity, onFinished).also{
            it.start()
        }
    }

    /**
     * Set only when the loaded ad is an InterstitialAd, otherwise null; onTick checks it before
     * casting.
     */
    private var interstitialAd: Any? = null

    private fun preloadConnectInterstitial() {
        MobileAdStore.forPlacement(AdPlacement.CONNECTIVITY_INTER).provideAd { ad ->
            interstitialAd = ad as? InterstitialAd
        }
    }

    /**
     * Counts down 10000 ms in 100 ms ticks, drawing the bar rising when starting and falling when
     * stopping.
     */
    inner class ConnectCountDownTimer : CountDownTimer{
        val activity :MainActivity
        val onFinished: () -> Unit
        val isStarting: Boolean
        constructor( isStarting: Boolean,activity :MainActivity,onFinished: () -> Unit): super(10000, 100) {
            this.isStarting = isStarting
            this.activity = activity
            this.onFinished = onFinished
        }
        /**
         * Normal end of the 10 s: runs the caller's completion, sets the bar from the final status
         * and clears the fragment's reference.
         */
        override fun onFinish() {
            onFinished()
            refreshProgress()
            countDownTimer = null
        }

        override fun onTick(millisUntilFinished: Long) {

            // True once the service has reached the state this countdown waits for: Connected when
            // starting, Stopped when stopping.
            val needToCallback: Boolean = when{
                isStarting -> serviceState == BaseService.State.Connected
                else -> serviceState == BaseService.State.Stopped
            }

            // The window 8000..9000 means between 1 s and 2 s after start. If the target state is
            // reached by then and an ad is loaded, the timer stops and the completion waits for
            // the ad callback instead of onFinish.
            if (millisUntilFinished in 8000..9000 && needToCallback && interstitialAd != null) {
                cancel()
                countDownTimer = null
                val adManager = AdManager.getInstance()
                adManager.showInterstitialAd(AdPlacement.CONNECTIVITY_INTER, interstitialAd as InterstitialAd, activity) {
                    onFinished()
                    refreshProgress()

                    interstitialAd = null
                    // Clears queued interstitials after use so the next countdown asks the store
                    // again.
                    MobileAdStore.forPlacement(AdPlacement.CONNECTIVITY_INTER).clearShoppingCarts()
                }
            } else {
                // With 7300 ms left, progress = 7300 * 100 / 10000 = 73, so a start draws 27 and a
                // stop draws 73.
                val progress = (millisUntilFinished * 100 / 10000).toInt()
                setProgressWidth(if (isStarting) 100 - progress else progress)
            }
        }

    }

    //进度更新
    private fun updateProgress() {
        // Only STARTED and END set the bar; other statuses leave its width unchanged.
        if (currentStatus() == ConnectionState.STARTED) {
            setProgressWidth(100)
        } else if (currentStatus() == ConnectionState.END) {
            setProgressWidth(0)
        }
    }

    // 按百分比设置进度条宽度，100 时铺满父布局
    private fun setProgressWidth(progress: Int) {
        val params = binding.viewProgress.layoutParams as FrameLayout.LayoutParams
        // 100 is set as MATCH_PARENT rather than computed from the parent's width.
        if (progress == 100) {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT
        } else {
            val parent = binding.viewProgress.parent as FrameLayout
            // Uses the parent's last measured width: with 400 px and progress 27, width = 400 *
            // 0.27 = 108 px.
            params.width = (parent.measuredWidth * (progress / 100.0)).toInt()
        }
        binding.viewProgress.layoutParams = params
    }

    //恢复按钮状态
    private fun restoreButton() {
        enableButton()
    }

    /**
     * The main-thread handler and the single Runnable drive the elapsed-time counter;
     * removeCallbacks on this Runnable stops it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val timerTick = Runnable { tickTimer() }

    fun startVpn(){
        checkVpnPermission()
    }

    /**
     *检查 VPN 权限
     * 无权限启动VPN启动器
     * 有权限直接连接
     */
    private fun checkVpnPermission() {
        val activity = activity ?: return
        // prepare returns an Intent only when the user still has to grant VPN consent; null means
        // the app may connect now.
        val prepareIntent = VpnService.prepare(activity)
        if (prepareIntent != null) {
            requestVpnPermission()
        } else {
            startConnect()
        }
    }

    private fun requestVpnPermission() {
        // Clears any stale result and marks that the permission callback should start the
        // connection.
        resultPending = false
        vpnPermissionPending = true
        vpnPermissionLauncher.launch(null)
    }

    // 按当前状态刷新进度
    private fun refreshProgress() {
        updateProgress()
    }

    /**
     * Adds one second to the elapsed time, passes the total to ConnectionManager, and schedules
     * the next tick: 0, 1000, 2000 ms and so on.
     */
    private fun tickTimer() {
        val current = viewModel.getTimeLiveData().value ?: 0L
        val next  = current + 1000L
        viewModel.getTimeLiveData().value = next
        ConnectionManager.connectionManager.notifyStartingTime(next)
        scheduleTimer()
    }

    private fun scheduleTimer() {
        // The tick loop ends on its own once the status is no longer STARTED, or with the fragment.
        if (viewModel.getStatusLiveData().value != ConnectionState.STARTED) return
        mainHandler.postDelayed(timerTick, 1000L)
    }

    private fun resetTimer() {
        // Stops the ticks and keeps the elapsed total in ConnectionManager.startingTime before
        // zeroing the display.
        mainHandler.removeCallbacks(timerTick)
        ConnectionManager.connectionManager.startingTime = viewModel.getTimeLiveData().value ?: 0L
        viewModel.getTimeLiveData().value = 0L
    }

    private fun enableButton() {
        binding.btnConnect.isEnabled = true
    }

    private fun disableButton() {
        binding.btnConnect.isEnabled = false
    }


    /**
     * Runs for each distinct status from the LiveData observer. Besides swapping images it starts
     * the ticker on STARTED, resets it on ENDING, and offers the pending result on STARTED and
     * END.
     */
    private fun updateUi(status: ConnectionState) {
        val appManager = ConnectionManager.connectionManager
        val connectedConfig = appManager.connectedConfig
        val flagRes = ConnectionManager.getFlagResource(connectedConfig)
        binding.imgFlag.setImageResource(flagRes)
        // The time text uses one colour while connected and another for every other status.
        binding.tvTime.setTextColor(if (status == ConnectionState.STARTED) Color.parseColor("#6CFF52") else Color.parseColor("#FFEEAB"))

        // These defaults are kept for ENDING, END and any other status.
        var contentRes = com.rose.projectyo.R.mipmap.img_connect
        var buttonRes = com.rose.projectyo.R.mipmap.img_btn_conn
        when (status) {
            ConnectionState.STARTING -> {
                contentRes = com.rose.projectyo.R.mipmap.img_connect2
                buttonRes = com.rose.projectyo.R.mipmap.img_btn_connecting
            }
            ConnectionState.STARTED -> {
                scheduleTimer()
                contentRes = com.rose.projectyo.R.mipmap.img_connect2
                buttonRes = com.rose.projectyo.R.mipmap.img_btn_disconnect
                openResult(true)
            }
            ConnectionState.ENDING->{
                resetTimer()
            }
            ConnectionState.END->{
                openResult(false)
            }
            else-> {

            }
        }
        binding.imgConnect.setImageResource(contentRes)
        binding.btnConnect.setImageResource(buttonRes)
    }

    private fun applyStatus(status: ConnectionState) {
        setStatus(status)
    }

    private fun openResult(connected: Boolean) {
        // The pending result is consumed at most once. The flag is cleared before the
        // hasStartedActivity check, so a blocked result is not retried.
        if (!resultPending) return
        (activity as? MainActivity)?: return
        resultPending = false
        val app = PinkApp.requireInstance()
        if (!app.hasStartedActivity) return

        val intent = Intent(activity, ResultActivity::class.java)
        // ResultActivity receives "started" for a connection and "end" for a disconnection.
        intent.putExtra("result", if (connected) "started" else "end")
        startActivity(intent)
    }

    //  处理按钮事件逻辑，连接或停止
    private fun onToggleClick() {
        // A fresh click drops any result still pending from an earlier attempt.
        resultPending = false
        val status = currentStatus()
        // An active status means a connection is up or in progress, so the click stops it;
        // otherwise it starts one.
        if (status.active) stopConnect() else startVpn()
    }

    private fun currentStatus(): ConnectionState {
        return ConnectionManager.connectionManager.state
    }

    fun stopVpn() {
        stopConnect()
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): HomeBinding {
        return HomeBinding.inflate(inflater, container, false)
    }

    // 获取广告
    private fun scheduleAdRefresh() {
        // Loads only while the 30 s lock after the last shown ad is off; the 300 ms delay is
        // posted on the root view.
        if (showMoreThan30s) {
            binding.root.postDelayed(Runnable { refreshAd() }, 300L)
        }
    }

    /**
     * Starts true so the first onResume loads an ad.
     */
    private var showMoreThan30s = true
    private val uiHandler = Handler(Looper.getMainLooper())

    // 设定 30 秒计时后调用
    private fun onAdTimeout() {
        LogUtils.iTag("PinkApp[AD]", "home ad show time arrived 30s")
        showMoreThan30s = true
    }

    private val adRunnable = Runnable { onAdTimeout() }

    private fun refreshAd() {
        val placement = AdPlacement.HOME_NATIVE
        LogUtils.dTag("PinkApp[AD]",
            "refresh ${placement.key} ad, showMoreThan30s=$showMoreThan30s")
        // The store calls adLoadCallback with the ad for the HOME_NATIVE placement.
        MobileAdStore.forPlacement(placement).provideAd(adLoadCallback)
    }

    private val adLoadCallback = ShoppingCart { ad -> onNativeAdLoaded(ad) }

    private fun onNativeAdLoaded(ad: Any?) {
        // The previous ad is held in a local, so destroy() runs on it only after the field already
        // points at the new ad.
        val oldAd = nativeAd
        nativeAd = ad as? NativeAd
        oldAd?.destroy()
        val activity = activity as? MainActivity ?: return
        // The new ad is kept but shown only while the activity is resumed. Once shown, reloading
        // is locked for 30 s and the queued home ads are cleared.
        if (!activity.isResumed) return
        nativeAd?.let {
            AdManager.getInstance().showNativeAd(AdPlacement.HOME_NATIVE, it, activity, binding.incNativeAdView.nativeAdView) {
                showMoreThan30s = false
                MobileAdStore.forPlacement(AdPlacement.HOME_NATIVE).clearShoppingCarts()
                uiHandler.postDelayed(adRunnable, 30000)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 重新加载原生广告
        scheduleAdRefresh()
    }

    override fun onStart() {
        super.onStart()
        // Asks the monitor for state updates every 300 ms.
        connectionMonitor.setUpdateInterval(300L)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes a pending 30 s timeout and timer tick, clears queued home ads and unbinds the
        // monitor.
        uiHandler.removeCallbacks(adRunnable)
        mainHandler.removeCallbacks(timerTick)
        MobileAdStore.forPlacement(AdPlacement.HOME_NATIVE).clearShoppingCarts()

        // 取消设备连接监听
        activity?.let {
            connectionMonitor.disconnect(it)
        }
    }
}
