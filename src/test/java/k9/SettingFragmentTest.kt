/*
 * Opens the privacy policy from the settings tab in two set-ups. With no browser that serves
 * custom tabs, the app loads the policy URL in its own WebActivity, whose title bar gets top
 * padding, and closing it returns to MainActivity. With a fake browser registered for both an http
 * VIEW intent and the custom tabs service, the app binds to that service, warms it up and
 * announces the URL. It then starts a VIEW intent for the browser package that carries a session
 * binder.
 */
package k9

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Bundle
import android.support.customtabs.ICustomTabsCallback
import android.support.customtabs.ICustomTabsService
import android.view.View
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import com.rose.projectyo.R
import com.wellavio.rose.main.MainActivity
import com.wellavio.rose.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import phone.Phone

@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {
    private val phone = Phone()
    /**
     * Read from the app's resources, so both tests compare with the string the app itself uses.
     */
    private val policyUrl = phone.app.getString(R.string.privacy_policy_url)

    private fun openPrivacyPolicy() {
        val main = phone.start().runUntil(MainActivity::class.java)
        phone.click(main.findViewById(R.id.tabSetting)).run(1000)
        phone.click(main.findViewById(R.id.privacyPolicy))
    }

    @Test
    fun withoutACustomTabsBrowserThePolicyOpensInTheWebPage() {
        openPrivacyPolicy()
        val web = phone.top as WebActivity
        assertEquals(policyUrl, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // A positive top padding shows the title bar was moved down for the system bar.
        assertTrue(web.findViewById<View>(R.id.titleBar).paddingTop > 0)

        phone.click(web.findViewById(R.id.closeButton))
        assertTrue(phone.top is MainActivity)
    }

    @Test
    fun aBrowserThatServesCustomTabsGetsThePolicy() {
        val browser = "org.example.browser"
        val packages = shadowOf(phone.app.packageManager)
        // A plain http VIEW intent resolving to this package makes it a browser candidate.
        packages.addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = browser; name = "Browser" } }
        )
        // The candidate must also answer the custom tabs service action for its package to be
        // used.
        packages.addResolveInfoForIntent(
            Intent("android.support.customtabs.action.CustomTabsService").setPackage(browser),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = browser; name = "Tabs" } }
        )
        val tabs = BrowserTabs()
        // Binding to that service hands back the BrowserTabs binder, so the app's calls land in
        // this object.
        shadowOf(phone.app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("android.support.customtabs.action.CustomTabsService").setPackage(browser),
            ComponentName(browser, "Tabs"),
            tabs
        )
        openPrivacyPolicy()
        assertTrue(tabs.warmedUp)
        assertEquals(listOf(Uri.parse(policyUrl)), tabs.mayLaunch)
        // The tab intent names another package, so Phone keeps it in outside and MainActivity
        // stays on top.
        val tab = phone.outside.last()
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals(policyUrl, tab.dataString)
        assertEquals(browser, tab.`package`)
        // A non-null session binder shows the tab was opened with the session from newSession
        // rather than as a plain link.
        assertNotNull(tab.extras!!.getBinder(CustomTabsIntent.EXTRA_SESSION))
        assertTrue(phone.top is MainActivity)
    }

    /** A browser's custom tabs service, as far as the app calls it. */
    private class BrowserTabs : ICustomTabsService.Stub() {
        /**
         * Set by warmup once the app has bound the service.
         */
        var warmedUp = false
        /**
         * Each URL passed to mayLaunchUrl, in call order; the test expects exactly one.
         */
        val mayLaunch = mutableListOf<Uri?>()

        override fun warmup(flags: Long) = true.also { warmedUp = true }
        /**
         * Sessions are always accepted, so the app can build a session-backed tab.
         */
        override fun newSession(callback: ICustomTabsCallback?) = true
        override fun newSessionWithExtras(callback: ICustomTabsCallback?, extras: Bundle?) = true
        override fun mayLaunchUrl(callback: ICustomTabsCallback?, url: Uri?, extras: Bundle?, others: MutableList<Bundle>?) =
            true.also { mayLaunch += url }
        /**
         * The remaining methods give null, false or 0, enough to satisfy the interface.
         */
        override fun extraCommand(name: String?, args: Bundle?): Bundle? = null
        override fun updateVisuals(callback: ICustomTabsCallback?, bundle: Bundle?) = false
        override fun requestPostMessageChannel(callback: ICustomTabsCallback?, origin: Uri?) = false
        override fun requestPostMessageChannelWithExtras(callback: ICustomTabsCallback?, origin: Uri?, extras: Bundle?) = false
        override fun postMessage(callback: ICustomTabsCallback?, message: String?, extras: Bundle?) = 0
        override fun validateRelationship(callback: ICustomTabsCallback?, relation: Int, origin: Uri?, extras: Bundle?) = false
        override fun receiveFile(callback: ICustomTabsCallback?, uri: Uri?, purpose: Int, extras: Bundle?) = false
    }
}
