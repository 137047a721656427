package app.servers

import app.pink.ConnectionManager
import app.pink.ServerConfig
import org.json.JSONArray

/**
 * Holds the servers of the remote config; each is also stored as a profile, so that
 * ConnectionManager.getProfileIdOf finds it.
 */
class ServerListManager private constructor() {
    @Volatile
    var serverConfigs: List<ServerConfig> = emptyList()
        private set

    /**
     * Throws JSONException when an entry lacks a key that ServerConfig.fromJson reads; the list
     * then stays as it was.
     */
    fun updateServers(servers: JSONArray) {
        val configs = (0 until servers.length()).map { ServerConfig.fromJson(servers.getJSONObject(it)) }
        configs.forEach { ConnectionManager.saveConfigProfile(it) }
        serverConfigs = configs
    }

    companion object {
        val instance = ServerListManager()
    }
}
