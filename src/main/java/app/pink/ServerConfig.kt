/*
 * Describes one server endpoint, built from a server-list JSON object and turned into an e_2
 * profile for storage. superFast is a placeholder with an empty host and port 0 that stands for
 * automatic choice, and it is recognised by name alone. isSameEndpoint compares host and
 * remotePort only.
 */
package app.pink

import com.github.shadowsocks.database.e_2
import org.json.JSONObject
import java.io.Serializable

data class ServerConfig(val name: String, val host: String,
                        val remotePort: Int, val password: String, val method: String,
                        val city: String, val country: String): Serializable {
    companion object {
        fun fromJson(jsonObject: JSONObject): ServerConfig {
            // The name joins the country and city values with " - ", and the same two values also
            // fill country and city. getString and getInt throw JSONException when a key is
            // missing.
            val name = "${jsonObject.getString("Rosept_gj")} - ${jsonObject.getString("Rosept_cs")}"
            val host = jsonObject.getString("Rosept_tor")
            val remotePort = jsonObject.getInt("Rosept_dk")
            val password = jsonObject.getString("Rosept_pw")
            val method = jsonObject.getString("Rosept_jm")
            val city = jsonObject.getString("Rosept_cs")
            val country = jsonObject.getString("Rosept_gj")
            return ServerConfig(name, host, remotePort, password, method, city, country)
        }

        fun toProfile(config: ServerConfig): e_2 {
            // With id 0L the profile carries no id of its own. city and country are not copied
            // into it.
            return e_2(id = 0L, name = config.name, host = config.host, remotePort = config.remotePort, password = config.password, method = config.method)
        }

        val superFast = ServerConfig("Super fast", "", 0, "", "", "", "Super fast")
    }

    /**
     * Any config whose name is "Super fast" counts, whatever its host.
     */
    fun isSuperFast() = name == superFast.name

    fun isSameEndpoint(otherConfig: ServerConfig?): Boolean {
        if (otherConfig == null) return false
        return otherConfig.host == this.host && otherConfig.remotePort == this.remotePort
    }

    override fun toString(): String {
        return "MPinkConfig(name=$name, host=$host, remotePort=$remotePort, password=$password, method=$method, city=$city, country=$country)"
    }
}
