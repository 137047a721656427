/*
 * Sends a small JSON launch record, with uuid, country and version from AppInfoStore, to the log
 * server by HTTP POST on one background thread. A post that throws IOException stores the record
 * in MMKV as pendingLog; a 2xx reply clears it. retryPostLog sends again whatever is stored. Only
 * the latest failed record is kept, because each post overwrites pendingLog.
 */
package app.log

import app.mmkv.MmkvProperty
import com.blankj.utilcode.util.LogUtils
import com.rose.projectyo.R
import com.tencent.mmkv.MMKV
import com.wellavio.rose.component.AppInfoStore
import com.wellavio.rose.component.PinkApp
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Posts the launch log to the log server (R.string.log_server_url). A post that fails stays
 * pending until retryPostLog posts it again.
 */
class LogMessenger {
    fun retryPostLog() {
        executor.execute {
            // Read on the executor thread, so any earlier queued post has already stored or
            // cleared it.
            val log = pendingLog
            // An empty value means nothing is pending, so no request is made.
            if (log.isNotEmpty()) post(log)
        }
    }

    companion object {
        // One thread, so posts run in the order they were asked for.
        private val executor = Executors.newSingleThreadExecutor()
        private var pendingLog: String by MmkvProperty(
            "",
            String::class.java,
            "pendingLaunchLog",
            MMKV.defaultMMKV() ?: throw IllegalStateException("MMKV.defaultMMKV() == null, handle == 0 ")
        )

        fun initialize() {
            val log = JSONObject()
                .put("uuid", AppInfoStore.appUUID)
                .put("country", AppInfoStore.appFirstCountry)
                .put("version", AppInfoStore.appLastVersion)
                .toString()
            executor.execute { post(log) }
        }

        private fun post(log: String) {
            // Both outcomes write pendingLog: it is cleared after a successful send and set to
            // this log after a failure.
            pendingLog = try {
                send(log)
                ""
            } catch (e: IOException) {
                LogUtils.eTag("PinkApp", "post log failed: ${e.message}")
                log
            }
        }

        private fun send(log: String) {
            val url = PinkApp.requireInstance().getString(R.string.log_server_url)
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                // With 10000 ms for each timeout, a silent server can hold the single thread for
                // about 10 s to connect and 10 s per read, which delays every queued post.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.setRequestProperty("Content-Type", "application/json")
                // The body is the JSON text as UTF-8, which is Kotlin's default for toByteArray.
                connection.outputStream.use { it.write(log.toByteArray()) }
                // Reading responseCode sends the request and waits for the reply; any code outside
                // 200..299, such as 500, becomes an IOException, so post keeps the log.
                if (connection.responseCode !in 200..299) {
                    throw IOException("HTTP ${connection.responseCode}")
                }
            } finally {
                // Runs after success and after failure alike, releasing the connection either way.
                connection.disconnect()
            }
        }
    }
}
