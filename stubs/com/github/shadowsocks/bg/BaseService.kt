// Stand-in for the VPN core (its tunnel is a device; its library is not served): the states its
// service goes through, in its order.
package com.github.shadowsocks.bg

object BaseService {
    enum class State {
        Idle, Connecting, Connected, Stopping, Stopped
    }
}
