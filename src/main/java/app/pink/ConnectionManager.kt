/*
 * Holds the app's single connection state and turns a chosen ServerConfig into a stored profile id
 * before starting or stopping the connection through c_2.a_5. connect() reads connectedConfig. The
 * super-fast placeholder goes through launchSmartConnect, which waits for doFindSmart on the main
 * dispatcher, while any other server has its profile id looked up directly. Both paths pass the id
 * to a_2.a_5.n and then call c_2.a_5.s. Ids are found by matching host and remotePort against
 * ProfileManager's profiles, so a server not yet stored with saveConfigProfile yields 0L.
 * Registered listeners hear of startingTime only when notifyStartingTime is called.
 */
package app.pink

import android.annotation.SuppressLint
import android.util.Log
import app.profiles.ProfileManager
import app.servers.ServerListManager
import com.rose.projectyo.R
import java.util.HashMap
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import n3.c_2
import w3.a_2

class ConnectionManager private constructor() {
    companion object {
        val connectionManager = ConnectionManager()
        /**
         * Spaces are removed and case is ignored before matching, so "United States" and
         * "UNITEDSTATES" both give the unitedstates flag. A null config, a null country or any
         * unlisted country falls back to the generic server icon.
         */
        fun getFlagResource(config: ServerConfig?): Int {
            val country = config?.country?.replace(" ", "") ?: ""
            return when {
                country.equals("unitedstates", ignoreCase = true) -> R.mipmap.unitedstates
                country.equals("unitedkingdom", ignoreCase = true) -> R.mipmap.unitedkingdom
                country.equals("canada", ignoreCase = true) -> R.mipmap.canada
                country.equals("australia", ignoreCase = true) -> R.mipmap.australia
                country.equals("germany", ignoreCase = true) -> R.mipmap.germany
                country.equals("france", ignoreCase = true) -> R.mipmap.france
                country.equals("italy", ignoreCase = true) -> R.mipmap.italy
                country.equals("netherlands", ignoreCase = true) -> R.mipmap.netherlands
                country.equals("japan", ignoreCase = true) -> R.mipmap.japan
                country.equals("koreasouth", ignoreCase = true) -> R.mipmap.koreasouth
                country.equals("hongkong", ignoreCase = true) -> R.mipmap.hongkong
                country.equals("brazil", ignoreCase = true) -> R.mipmap.brazil
                else -> R.mipmap.server
            }
        }

        @SuppressLint("LogNotTimber")
        private fun launchSmartConnect() {
            // The delays inside doFindSmart suspend rather than block, so the main thread stays
            // free while each server is waited on in turn.
            GlobalScope.launch(Dispatchers.Main) {
                a_2.a_5.n(doFindSmart())
                c_2.a_5.s()
            }
        }

        @SuppressLint("LogNotTimber")
        private suspend fun doFindSmart(): Long {
            val availableConfigs = ServerListManager.instance.serverConfigs
            // With no servers the result is 0L, the same value getProfileIdOf gives for no match.
            if (availableConfigs.isEmpty()) return 0L
            // simulated ping: each server gets a random delay
            val pingTimeMap = HashMap<Long, ServerConfig>()
            availableConfigs.forEach { server ->
                val timeInterval = Random.nextLong(100L, 600L)
                // Delays run one after another, so the total wait is their sum, each between 100
                // and 599 ms.
                delay(timeInterval)
                // The delay is the key, so two servers that draw the same delay keep only the
                // later one, and the map can hold fewer entries than there are servers.
                pingTimeMap[timeInterval] = server
            }
            pingTimeMap.entries.forEach {
                Log.i(ConnectionManager::class.simpleName, "ping server: interval=${it.key}ms, server=${it.value.name}")
            }
            // take the third-lowest delay, or the last one when there are fewer servers
            val sortedPings = pingTimeMap.toList().sortedBy { it.first }
            // With five entries lastIndex is 4 and index 2 is taken. With two entries index 1, the
            // larger delay, is taken, and with one entry index 0. The map is never empty here
            // because the list was not.
            val chosen = sortedPings[minOf(2, maxOf(0, sortedPings.lastIndex))].second
            Log.i(ConnectionManager::class.simpleName, "ping server: result: name=${chosen.name}, host=${chosen.host}")
            return getProfileIdOf(chosen)
        }

        @SuppressLint("LogNotTimber")
        fun connect() {
            val connectedServer = connectionManager.connectedConfig
            // Only the name is compared, so any config named like the placeholder takes this path.
            if (connectedServer.isSuperFast()) {
                launchSmartConnect()
            } else {
                a_2.a_5.n(getProfileIdOf(connectedServer))
                c_2.a_5.s()
            }
        }

        fun stopVpn() {
            c_2.a_5.t()
        }

        /**
         * Returns j() of the first profile whose i() equals host and whose A() equals remotePort.
         * A null config, a null profile list or no match give 0L.
         */
        fun getProfileIdOf(config: ServerConfig?): Long {
            if (config == null) return 0L
            ProfileManager.getAllProfiles()?.forEach { profile ->
                if (profile.i() == config.host &&
                    profile.A() == config.remotePort) return profile.j()
            }
            return 0L
        }

        fun saveConfigProfile(pinkConfig: ServerConfig) {
            val profile = ServerConfig.toProfile(pinkConfig)
            var existingProfileId: Long? = null
            // The loop does not stop at a match, so when several profiles share host and port, the
            // last one's id is used.
            ProfileManager.getAllProfiles()?.forEach {
                if (it.i() == profile.i() &&
                        it.A() == profile.A()) {
                        existingProfileId = it.j()
                    }
            }
            if (existingProfileId == null) {
                ProfileManager.createProfile(profile)
            } else {
                // Setting the existing id makes this an update of that record, not a second copy.
                // ProfileManager.updateProfile throws unless its database call returns 1.
                profile.L(existingProfileId!!)
                ProfileManager.updateProfile(profile)
            }
        }
    }

    var selectedConfig = ServerConfig.superFast

    /**
     * Both accessors lock the instance, so reads and writes of this field from different threads
     * are serialized. selectedConfig and state have no such lock.
     */
    @get:Synchronized
    @set:Synchronized
    var connectedConfig = ServerConfig.superFast

    var state = ConnectionState.END

    var startingTime = 0L

    /**
     * addListener keeps out duplicates, and notifyStartingTime calls listeners in the order they
     * were added.
     */
    private val listeners = ArrayList<ConnectionTimeListener>()

    interface ConnectionTimeListener {
        fun onStartingTimeChanged(timeStamp: Long)
    }

    fun addListener(onStartingTimeChange : ConnectionTimeListener) {
        if (listeners.contains(onStartingTimeChange)) return
        listeners.add(onStartingTimeChange)
    }

    fun removeListener(onStartingTimeChange : ConnectionTimeListener) {
        listeners.remove(onStartingTimeChange)
    }

    fun notifyStartingTime(time: Long) {
        listeners.forEach { listener ->
            listener.onStartingTimeChanged(time)
        }
    }
}
