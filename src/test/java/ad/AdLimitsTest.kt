/*
 * Checks that the daily limits stop ads. With uuuc_c set to 1, one click on the top screen opens
 * AdActivity and makes isClickLimited true, and the main screen's native ad then stays hidden.
 * Next, provideAd yields nothing while uuus_s is 1 and yields an ad again once uuus_s is raised to
 * 100.
 */
package ad

import android.os.Looper
import android.view.View
import com.blankj.utilcode.util.ResourceUtils
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.rose.projectyo.R
import com.wellavio.rose.main.MainActivity
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import phone.Phone

@RunWith(RobolectricTestRunner::class)
class AdLimitsTest {
    @Test
    fun adsStopAtTheDailyShowAndClickLimits() {
        // The test starts from the bundled config, so only the limit fields differ.
        val config = JSONObject(ResourceUtils.readAssets2String("release_local_ad_config.json"))
        AdConfigManager.saveFbAdConfig(config.put("uuuc_c", 1).toString())
        val phone = Phone().start()
        // This click must land on an ad, because the next line expects AdActivity on top.
        phone.click(phone.top.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) })
        assertTrue(phone.top is AdActivity)
        assertTrue(AdLimits.instance().isClickLimited())
        val main = phone.runUntil(MainActivity::class.java)
        // One more second gives the home screen time to try its native ad before the visibility
        // check.
        phone.run(1000)
        assertEquals(View.GONE, main.findViewById<View>(R.id.incNativeAdView).visibility)

        val native = MobileAdStore.forPlacement(AdConfigManager.AdPlacement.CONNECT_RESULT_NATIVE)
        var provided: Any? = null
        // put changes config in place, so each save carries every earlier change; uuuc_c goes to
        // 100 here so the click limit no longer blocks.
        AdConfigManager.saveFbAdConfig(config.put("uuuc_c", 100).put("uuus_s", 1).toString())
        native.provideAd { provided = it }
        assertNull(provided)
        AdConfigManager.saveFbAdConfig(config.put("uuus_s", 100).toString())
        // No looper time passes, so the ad has to be handed over synchronously.
        native.provideAd { provided = it }
        assertNotNull(provided)
    }
}
