/*
 * Exercises the profile store and ConnectionManager under Robolectric. ProfileManager creates,
 * reads, updates and deletes profiles in the core database, and saveConfigProfile keeps one
 * profile per server endpoint. Connecting with the Super fast config pings the listed servers and
 * picks one by latency, and deleting the connected profile stops the service. The smart-pick test
 * reads both the pings and the choice from ConnectionManager's log lines, so it depends on their
 * wording. idle advances the main looper's clock so that work posted to it gets to run.
 */
package app.pink

import android.os.Looper
import app.profiles.ProfileManager
import app.servers.ServerListManager
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.e_2
import java.time.Duration
import n3.c_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import phone.serverList
import w3.a_2

@RunWith(RobolectricTestRunner::class)
class ConnectionManagerTest {
    private val manager = ConnectionManager.connectionManager

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun profilesAreKeptInTheCoreDatabase() {
        val first = ProfileManager.createProfile(e_2(name = "a", host = "a.example.net", remotePort = 1))
        val second = ProfileManager.createProfile(e_2(name = "b", host = "b.example.net", remotePort = 2))
        // Each new profile gets the next userOrder, so the second is one past the first.
        assertEquals(first.userOrder + 1, second.userOrder)
        assertEquals("a.example.net", ProfileManager.getProfile(first.id)!!.host)

        second.password = "changed"
        ProfileManager.updateProfile(second)
        assertEquals("changed", ProfileManager.getProfile(second.id)!!.password)

        ProfileManager.delProfile(first.id)
        assertNull(ProfileManager.getProfile(first.id))
        assertEquals(listOf(second.id), ProfileManager.getAllProfiles()!!.map { it.id })
        // Deleting or updating a profile that no longer exists throws IllegalStateException rather
        // than being ignored.
        assertThrows(IllegalStateException::class.java) { ProfileManager.delProfile(first.id) }
        assertThrows(IllegalStateException::class.java) { ProfileManager.updateProfile(first) }
    }

    @Test
    fun aServerIsStoredOncePerEndpoint() {
        val server = ServerConfig.fromJson(serverList("Japan").getJSONObject(0))
        ConnectionManager.saveConfigProfile(server)
        // Same endpoint with a new password: the second save overwrites the stored profile instead
        // of adding one.
        ConnectionManager.saveConfigProfile(server.copy(password = "changed"))

        val stored = ProfileManager.getAllProfiles()!!
        assertEquals(listOf("changed"), stored.map { it.password })
        assertEquals(stored[0].id, ConnectionManager.getProfileIdOf(server))
        // Only an exact endpoint match finds a profile; a changed port gives 0.
        assertEquals(0L, ConnectionManager.getProfileIdOf(server.copy(remotePort = 1)))
    }

    @Test
    fun theSmartPickTakesTheThirdFastestServer() {
        ServerListManager.instance.updateServers(serverList("Japan", "Canada", "France", "Italy"))
        // With the Super fast entry as the config, connect picks a server by ping instead of using
        // a fixed one.
        manager.connectedConfig = ServerConfig.superFast
        ShadowLog.clear()
        ConnectionManager.connect()
        idle(3)

        val logs = ShadowLog.getLogsForTag("ConnectionManager").map { it.msg }
        // Each ping line gives an interval in ms and a server name, sorted fastest first; pings of
        // 40, 90, 120 and 300 ms put the 120 ms server at index 2.
        val pings = logs.mapNotNull { Regex("interval=(\\d+)ms, server=(.+)").find(it) }
            .map { it.groupValues[1].toLong() to it.groupValues[2] }
            .sortedBy { it.first }
        val chosen = Regex("result: name=(.+), host").find(logs.last())!!.groupValues[1]
        // The third fastest is expected, or the slowest when fewer than three ping lines were
        // logged, hence minOf(2, lastIndex).
        assertEquals(pings[minOf(2, pings.lastIndex)].second, chosen)
        val server = ServerListManager.instance.serverConfigs.first { it.name == chosen }
        assertEquals(ConnectionManager.getProfileIdOf(server), a_2.a_5.profileId)
        assertEquals(BaseService.State.Connected, c_2.a_5.state)
    }

    @Test
    fun deletingTheConnectedProfileStopsTheService() {
        ServerListManager.instance.updateServers(serverList("Japan"))
        val japan = ServerListManager.instance.serverConfigs[0]
        manager.connectedConfig = japan
        ConnectionManager.connect()
        assertEquals(BaseService.State.Connected, c_2.a_5.state)

        // Deleting through ProfileManager alone is enough to take the service from Connected to
        // Stopped.
        ProfileManager.delProfile(ConnectionManager.getProfileIdOf(japan))
        assertEquals(BaseService.State.Stopped, c_2.a_5.state)
    }
}
