// Stand-in for the VPN core's settings (its library is not served), by the names the app calls:
// n sets the profile to connect to, c tells whether the service can be switched now.
package w3

import com.github.shadowsocks.bg.BaseService
import n3.c_2

class a_2 {
    object a_5 {
        var profileId = 0L
            private set

        fun n(id: Long) {
            profileId = id
        }

        fun c(): Boolean = c_2.a_5.state.let {
            it != BaseService.State.Connecting && it != BaseService.State.Stopping
        }
    }
}
