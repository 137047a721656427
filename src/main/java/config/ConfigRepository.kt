package config

import ad.AdConfigManager
import app.servers.ServerListManager
import cloud.RemoteConfig
import com.blankj.utilcode.util.LogUtils
import org.json.JSONArray
import org.json.JSONException

/**
 * Fetches the remote config: its ad config replaces the bundled asset, and its servers become
 * ServerListManager's. Without remote values the bundled ad config stays in use.
 */
object ConfigRepository {
    private const val KEY_AD_CONFIG = "ad_config"
    private const val KEY_SERVER_LIST = "server_list"

    fun initialize() {
        RemoteConfig.fetchAndActivate { fetched ->
            LogUtils.dTag("PinkApp", "remote config fetched=$fetched")
            if (fetched) onFetched()
        }
    }

    private fun onFetched() {
        val adConfig = RemoteConfig.getString(KEY_AD_CONFIG)
        if (adConfig.isNotBlank()) {
            AdConfigManager.saveFbAdConfig(adConfig)
        }
        val servers = RemoteConfig.getString(KEY_SERVER_LIST)
        if (servers.isNotBlank()) {
            try {
                ServerListManager.instance.updateServers(JSONArray(servers))
            } catch (e: JSONException) {
                LogUtils.eTag("PinkApp", "bad server list: ${e.message}")
            }
        }
    }
}
