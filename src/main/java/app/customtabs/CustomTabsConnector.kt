package app.customtabs

import android.content.ComponentName
import android.net.Uri
import q.b_2
import q.d_2
import q.e_2
import java.util.concurrent.locks.ReentrantLock

class CustomTabsConnector : d_2() {

    /**
     * The client is stored before initSession runs, because initSession does nothing while client
     * is null.
     */
    override fun a(name: ComponentName, newClient: b_2) {
        newClient.d(0)
        client = newClient
        initSession()
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
    }

    companion object {

        private var client: b_2? = null

        private var session: e_2? = null

        private val lock = ReentrantLock()

        /**
         * Hands the current session to one caller and clears it, so the next initSession creates a
         * new one.
         */
        fun takeSession(): e_2? {
            lock.lock()
            val taken = session.also { session = null }
            lock.unlock()
            return taken
        }

        @JvmStatic
        fun mayLaunchUrl(url: Uri) {
            initSession()
            lock.lock()
            session?.c(url, null, null)
            lock.unlock()
        }

        private fun initSession() {
            lock.lock()
            if (session == null) {
                session = client?.c(null)
            }
            lock.unlock()
        }
    }
}
