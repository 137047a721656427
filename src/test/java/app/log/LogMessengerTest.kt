/*
 * Checks that a launch log refused by the server is posted again once the network returns. A local
 * HttpServer answers 500 while refusing is true and 200 afterwards, and queues each body by
 * outcome. The test waits for one refusal, lets the server accept, then signals Wi-Fi through
 * PinkApp.NetworkListener. The accepted body must carry AppInfoStore's uuid and country and
 * version "1.0".
 */
package app.log

import com.blankj.utilcode.util.NetworkUtils
import com.sun.net.httpserver.HttpServer
import com.wellavio.rose.component.AppInfoStore
import com.wellavio.rose.component.PinkApp
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogMessengerTest {
    @Test
    fun aLaunchLogThatFailedIsPostedWhenTheNetworkComesBack() {
        // The log server of R.string.log_server_url: it refuses posts until it is told to take them.
        val refused = LinkedBlockingQueue<String>()
        val taken = LinkedBlockingQueue<String>()
        var refusing = true
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8787), 0)
        server.createContext("/log") { exchange ->
            val refuse = refusing
            val body = exchange.requestBody.readBytes().decodeToString()
            // A length of -1 sends a response with no body.
            exchange.sendResponseHeaders(if (refuse) 500 else 200, -1)
            (if (refuse) refused else taken).add(body)
            exchange.close()
        }
        server.start()
        try {
            // retryPostLog posts only a stored pending log, so one must exist here for the refusal
            // below to arrive.
            LogMessenger().retryPostLog()
            // Waits up to 10 s for the server to see the refused post.
            assertNotNull(refused.poll(10, TimeUnit.SECONDS))
            refusing = false
            // The Wi-Fi connection event is what must cause the second post.
            PinkApp.NetworkListener().onConnected(NetworkUtils.NetworkType.NETWORK_WIFI)

            val log = JSONObject(taken.poll(10, TimeUnit.SECONDS)!!)
            assertEquals(AppInfoStore.appUUID, log.getString("uuid"))
            assertEquals(AppInfoStore.appFirstCountry, log.getString("country"))
            assertEquals("1.0", log.getString("version"))
        } finally {
            server.stop(0)
        }
    }
}
