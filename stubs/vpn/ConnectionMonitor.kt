// Stand-in for the VPN core's service connection (its library is not served): connect reports the
// service at once, then each change of its state, on the main looper, until disconnect.
package vpn

import android.content.Context
import com.github.shadowsocks.bg.BaseService
import n3.c_2

class ConnectionMonitor(listenForDeath: Boolean) {
    interface Callback {
        fun onServiceConnected(service: ServiceInterface)
        fun onStateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun onServiceStopped() {}
        fun onServiceResumed() {}
    }

    private var callback: Callback? = null
    private var updateInterval = 0L

    fun connect(context: Context, callback: Callback) {
        this.callback = callback
        c_2.a_5.monitors += this
        callback.onServiceConnected(object : ServiceInterface {
            override fun getState() = c_2.a_5.state.ordinal
        })
    }

    fun disconnect(context: Context) {
        c_2.a_5.monitors -= this
        callback = null
    }

    fun setUpdateInterval(interval: Long) {
        updateInterval = interval
    }

    internal fun report(state: BaseService.State, profileName: String?, msg: String?) {
        callback?.onStateChanged(state, profileName, msg)
    }
}
