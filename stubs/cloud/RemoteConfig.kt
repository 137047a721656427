// Stand-in for Firebase Remote Config (a cloud service, not rebuilt). Its published values are a
// JSON object in the file that the system property "remote.config" names; with no such file the
// fetch fails. A fetch answers on the main looper.
package cloud

import android.os.Handler
import android.os.Looper
import java.io.File
import org.json.JSONObject

object RemoteConfig {
    private var values = JSONObject()

    fun fetchAndActivate(onComplete: (Boolean) -> Unit) {
        checkNotNull(Cloud.app) { "Cloud is not initialized" }
        val path = System.getProperty("remote.config").orEmpty()
        val fetched = runCatching { JSONObject(File(path).readText()) }.getOrNull()
        Handler(Looper.getMainLooper()).post {
            if (fetched != null) values = fetched
            onComplete(fetched != null)
        }
    }

    fun getString(key: String): String = values.optString(key)
}
