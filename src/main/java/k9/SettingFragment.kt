/*
 * Runs the settings tab, whose one action opens the privacy policy URL from resources. On the
 * first view creation it asks for a browser package that serves custom tabs and binds to its
 * service through CustomTabsConnector. Without such a package the page opens in WebActivity
 * instead. The lookup must come before any click, because openPrivacyPolicy branches on
 * customTabsPackage.
 */
package k9

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import app.customtabs.CustomTabsConnector
import com.rose.projectyo.R
import com.wellavio.rose.component.BaseBindingFragment
import com.wellavio.rose.web.WebActivity
import databinding.SettingBinding

class SettingFragment : BaseBindingFragment<SettingBinding>() {
    /**
     * The browser that serves custom tabs, or null when there is none.
     */
    private var customTabsPackage: String? = null

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): SettingBinding {
        return SettingBinding.inflate(inflater, container, false)
    }

    override fun onFirstViewCreated(savedInstanceState: Bundle?) {
        super.onFirstViewCreated(savedInstanceState)
        // The service is bound on the application context, so the binding outlives the fragment;
        // it is never unbound here.
        val context = requireContext().applicationContext
        customTabsPackage = CustomTabsClient.getPackageName(context, null)
        // The binding is only attempted when a package was found.
        customTabsPackage?.let { CustomTabsClient.bindCustomTabsService(context, it, CustomTabsConnector()) }
        binding.privacyPolicy.setOnClickListener { openPrivacyPolicy() }
    }

    /**
     * Opens the policy in a custom tab when a browser serves one, else in WebActivity.
     */
    private fun openPrivacyPolicy() {
        val url = getString(R.string.privacy_policy_url)
        if (customTabsPackage == null) {
            // The URL goes to WebActivity under the extra key "web_url".
            startActivity(Intent(requireContext(), WebActivity::class.java).putExtra("web_url", url))
            return
        }
        val uri = Uri.parse(url)
        // Called before the intent is built, so CustomTabsConnector sees the URI ahead of the
        // launch.
        CustomTabsConnector.mayLaunchUrl(uri)
        // CustomTabsIntent.Builder accepts a null session, so the tab still opens when takeSession
        // has none.
        CustomTabsIntent.Builder(CustomTabsConnector.takeSession()).build().launchUrl(requireContext(), uri)
    }
}
