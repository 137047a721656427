// Stand-in for the VPN core's service binder (its library is not served).
package vpn

import android.os.RemoteException

interface ServiceInterface {
    /**
     * The ordinal of the service's BaseService.State.
     */
    @Throws(RemoteException::class)
    fun getState(): Int
}
