/*
 * Drives the home screen through a full VPN connect and disconnect, and through a start with no
 * servers, on a simulated phone. The first test denies the VPN dialog, then grants it, passes
 * through an ad to the result screen and checks state, flag, timer and service state at each step.
 * The second expects a failure toast about 10.5 s after the tap. The shared
 * ConnectionManager.connectionManager is checked directly after each action.
 */
package app.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.pink.ConnectionManager
import app.pink.ConnectionState
import app.servers.ServerListManager
import com.github.shadowsocks.bg.BaseService
import com.rose.projectyo.R
import com.wellavio.rose.ResultActivity
import com.wellavio.rose.main.MainActivity
import n3.c_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import phone.Phone
import phone.serverList

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    private val screens = mutableListOf<String>()
    private val phone = Phone().apply { onScreen = { screens += it.lines().first() } }
    private val manager = ConnectionManager.connectionManager

    private fun text(activity: Activity, id: Int) = text(activity.window.decorView, id)
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
    /**
     * Gives the resource id that the ImageView's drawable was created from, read from its
     * Robolectric shadow.
     */
    private fun image(activity: Activity, id: Int) =
        shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun connectAndDisconnect() {
        val main = phone.start().runUntil(MainActivity::class.java)
        // Sets one server after startup; serverList builds the JSON array that updateServers
        // parses.
        ServerListManager.instance.updateServers(serverList("Japan"))
        val vpnDialog = Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog")
        // A non-null prepare result means permission is missing, so the tap must launch this
        // intent.
        ShadowVpnService.setPrepareResult(vpnDialog)

        phone.click(main.findViewById(R.id.btnConnect))
        assertEquals(vpnDialog, phone.outside.last())
        // A cancel makes the contract report a denial, and the state stays at END.
        shadowOf(main).receiveResult(vpnDialog, Activity.RESULT_CANCELED, null)
        assertEquals(ConnectionState.END, manager.state)

        phone.click(main.findViewById(R.id.btnConnect))
        // The tap above launched the dialog again; from now on prepare returns null, as it does
        // once consent is given.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(main).receiveResult(vpnDialog, Activity.RESULT_OK, null)
        assertEquals(ConnectionState.STARTING, manager.state)
        // The button is disabled while the state is STARTING.
        assertFalse(main.findViewById<View>(R.id.btnConnect).isEnabled)

        screens.clear()
        // An AdActivity comes up before ResultActivity; screens records it from here on.
        val connected = phone.runUntil(ResultActivity::class.java)
        assertEquals(listOf("AdActivity is up", "ResultActivity is up"), screens)
        assertEquals(View.VISIBLE, connected.findViewById<View>(R.id.incNativeAdView).visibility)
        assertEquals("Connect success", text(connected, R.id.tvStatus))
        assertEquals(R.mipmap.server, image(connected, R.id.ivFlag))
        assertEquals(BaseService.State.Connected, c_2.a_5.state)
        assertEquals(ConnectionState.STARTED, manager.state)
        assertEquals(R.mipmap.img_btn_disconnect, image(main, R.id.btnConnect))
        val shownAt = text(connected, R.id.tvDuration)
        phone.run(3000)
        // The times are zero-padded like "00:00:02", so a string comparison orders them as times.
        assertTrue(text(connected, R.id.tvDuration) > shownAt)

        phone.click(connected.findViewById(R.id.btnBack))
        // About 3 s have passed since connecting, so the home timer is past 00:00:02.
        assertTrue(text(main, R.id.tvTime) > "00:00:02")
        phone.click(main.findViewById(R.id.btnConnect))
        // The disconnect passes through ENDING before the next result screen appears.
        assertEquals(ConnectionState.ENDING, manager.state)
        val ended = phone.runUntil(ResultActivity::class.java)
        assertEquals("Disconnected", text(ended, R.id.tvStatus))
        assertEquals(R.mipmap.server, image(ended, R.id.ivFlag))
        assertTrue(text(ended, R.id.tvDuration) > "00:00:02")
        assertEquals(BaseService.State.Stopped, c_2.a_5.state)
        assertEquals(ConnectionState.END, manager.state)
    }

    @Test
    fun withoutServersTheStartFails() {
        val main = phone.start().runUntil(MainActivity::class.java)
        ShadowVpnService.setPrepareResult(null)
        phone.click(main.findViewById(R.id.btnConnect))
        // 10500 ms gives the start attempt time to give up and show its toast.
        phone.run(10500)
        assertEquals("Connected Failed", text(ShadowToast.getLatestToast().view!!, android.R.id.message))
        assertEquals(ConnectionState.END, manager.state)
        assertEquals(BaseService.State.Stopped, c_2.a_5.state)
        // A failed start opens no result screen and leaves the button usable.
        assertTrue(phone.top is MainActivity)
        assertTrue(main.findViewById<View>(R.id.btnConnect).isEnabled)
    }
}
