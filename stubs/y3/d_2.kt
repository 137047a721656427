// Stand-in for the VPN core (its library is not served): d_2.a.a() reloads a running service with
// the profile that is set.
package y3

import com.github.shadowsocks.bg.BaseService
import n3.c_2

class d_2 {
    object a {
        fun a() {
            if (c_2.a_5.state == BaseService.State.Connected) c_2.a_5.s()
        }
    }
}
