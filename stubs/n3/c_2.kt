// Stand-in for the VPN core's service (its tunnel is a device; its library is not served), by the
// names the app calls: s starts, t stops, d gives the active profile ids. A start connects only to
// a stored profile, the one w3.a_2.a_5.n set; every connected ConnectionMonitor hears each change
// of state on the main looper.
package n3

import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.PrivateDatabase
import vpn.ConnectionMonitor
import w3.a_2

class c_2 {
    object a_5 {
        var state = BaseService.State.Idle
            private set
        private var activeProfileId = 0L
        internal val monitors = linkedSetOf<ConnectionMonitor>()
        private val mainHandler = Handler(Looper.getMainLooper())

        fun s() {
            activeProfileId = a_2.a_5.profileId
            change(BaseService.State.Connecting)
            val profile = PrivateDatabase.j.c().f(activeProfileId)
            if (profile == null) {
                change(BaseService.State.Stopped, msg = "No profile with id $activeProfileId")
            } else {
                change(BaseService.State.Connected, profile.name)
            }
        }

        fun t() {
            change(BaseService.State.Stopping)
            change(BaseService.State.Stopped)
        }

        fun d(): Set<Long> =
            if (state == BaseService.State.Connecting || state == BaseService.State.Connected) setOf(activeProfileId) else emptySet()

        private fun change(newState: BaseService.State, profileName: String? = null, msg: String? = null) {
            state = newState
            mainHandler.post { monitors.toList().forEach { it.report(newState, profileName, msg) } }
        }
    }
}
