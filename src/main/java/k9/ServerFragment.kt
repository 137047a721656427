/*
 * Shows the server tab and lets the user pick the config that ConnectionManager uses. The rows are
 * rebuilt from scratch on every onResume, so a change in ServerListManager appears the next time
 * the tab resumes. A tap stores the pick as connectedConfig, then hands control to MainActivity's
 * showHome or showHomeAndRefresh.
 */
package k9

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import app.pink.ConnectionManager
import app.pink.ServerConfig
import app.servers.ServerListManager
import com.rose.projectyo.R
import com.wellavio.rose.component.BaseBindingFragment
import com.wellavio.rose.main.MainActivity
import databinding.ServerBinding

class ServerFragment : BaseBindingFragment<ServerBinding>() {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ServerBinding {
        return ServerBinding.inflate(inflater, container, false)
    }

    override fun onResume() {
        super.onResume()
        showServers()
    }

    /**
     * Lists "Super fast" and ServerListManager's servers, and marks the one in use.
     */
    private fun showServers() {
        val inUse = ConnectionManager.connectionManager.connectedConfig
        // Old rows go first; without this, every resume would append another full list.
        binding.serverList.removeAllViews()
        (listOf(ServerConfig.superFast) + ServerListManager.instance.serverConfigs).forEach { config ->
            val row = layoutInflater.inflate(R.layout.item_server, binding.serverList, false)
            row.findViewById<ImageView>(R.id.ivFlag).setImageResource(ConnectionManager.getFlagResource(config))
            row.findViewById<TextView>(R.id.tvName).text = config.name
            // Super fast is checked only when the config in use is also super fast. Other rows
            // match by endpoint, so two entries sharing an endpoint would both be checked.
            row.findViewById<RadioButton>(R.id.rbInUse).isChecked =
                if (config.isSuperFast()) inUse.isSuperFast() else config.isSameEndpoint(inUse)
            row.setOnClickListener { onServerPicked(config) }
            binding.serverList.addView(row)
        }
    }

    /**
     * While the VPN is active, showHome disconnects it; otherwise showHomeAndRefresh connects to
     * the pick.
     */
    private fun onServerPicked(config: ServerConfig) {
        val connectionManager = ConnectionManager.connectionManager
        // The pick is stored before the activity check, so it is kept even when the fragment is
        // not in a MainActivity and nothing else happens.
        connectionManager.connectedConfig = config
        val activity = activity as? MainActivity ?: return
        if (connectionManager.state.active) activity.showHome() else activity.showHomeAndRefresh()
    }
}
