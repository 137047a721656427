/*
 * Binds to a Custom Tabs service, warms the browser up, and keeps one session in companion state
 * shared under a lock. mayLaunchUrl creates that session lazily and uses it to prefetch URLs.
 * takeSession hands the session to the caller and clears it, so the next call creates a fresh one.
 */
package app.customtabs

import android.content.ComponentName
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import java.util.concurrent.locks.ReentrantLock

class CustomTabsConnector : CustomTabsServiceConnection() {

    override fun onCustomTabsServiceConnected(name: ComponentName, newClient: CustomTabsClient) {
        newClient.warmup(0)
        client = newClient
        initSession()
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
    }

    companion object {

        private var client: CustomTabsClient? = null

        private var session: CustomTabsSession? = null

        private val lock = ReentrantLock()

        fun takeSession(): CustomTabsSession? {
            lock.lock()
            val taken = session.also { session = null }
            lock.unlock()
            return taken
        }

        @JvmStatic
        fun mayLaunchUrl(url: Uri) {
            initSession()
            lock.lock()
            session?.mayLaunchUrl(url, null, null)
            lock.unlock()
        }

        private fun initSession() {
            lock.lock()
            if (session == null) {
                // Stays null until a client has connected, so mayLaunchUrl does nothing before
                // then.
                session = client?.newSession(null)
            }
            lock.unlock()
        }
    }
}
