// Stand-in for the VPN core (its library is not served): a stored server profile, by the names the
// app calls (i host, A port, j id, L sets the id, c0 sets the order, F the UDP fallback's id).
package com.github.shadowsocks.database

import java.io.Serializable

class e_2(
    var id: Long = 0L,
    var name: String? = null,
    var host: String = "",
    var remotePort: Int = 8388,
    var password: String = "",
    var method: String = "",
    var userOrder: Long = 0L,
    var udpFallback: Long? = null
) : Serializable {
    fun i() = host
    fun A() = remotePort
    fun j() = id
    fun L(id: Long) {
        this.id = id
    }

    fun c0(order: Long) {
        userOrder = order
    }

    fun F() = udpFallback
}
