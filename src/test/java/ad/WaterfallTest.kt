/*
 * Checks the interstitial waterfall of CONNECTIVITY_INTER. With units "third" at nbm 3, empty at 1
 * and "second" at 2, the empty unit fails and the ad handed out comes from "second". With only the
 * empty unit, provideAd stays silent for 60 s and then hands out null.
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
import org.json.JSONArray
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
class WaterfallTest {
    /**
     * Advances the main looper's clock by the given seconds and runs everything due in that time.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun unit(id: String, nbm: Int) = JSONObject().put("dls", "admob").put("ltof", id).put("odkg", "i").put("nbm", nbm)

    @Test
    fun theWaterfallTriesUnitsByNbmAndFallsThrough() {
        val inter = MobileAdStore.forPlacement(AdConfigManager.AdPlacement.CONNECTIVITY_INTER)
        AdConfigManager.saveFbAdConfig(
            JSONObject().put("uuu_insf", JSONArray(listOf(unit("third", 3), unit("", 1), unit("second", 2)))).toString()
        )
        // One second for loading; the next provideAd is expected to answer at once.
        idle(1)
        val provided = mutableListOf<Any?>()
        inter.provideAd { provided += it }
        // single() also asserts that exactly one callback arrived.
        assertEquals("second", (provided.single() as InterstitialAd).adUnitId)

        AdConfigManager.saveFbAdConfig(JSONObject().put("uuu_insf", JSONArray(listOf(unit("", 1)))).toString())
        // After this call the earlier ad is not handed out again, as the 60 s of silence below
        // confirm.
        inter.clearUsedAds()
        provided.clear()
        inter.provideAd { provided += it }
        idle(60)
        assertTrue(provided.isEmpty())
        idle(20)
        // The null arrives between 60 and 80 s after the request.
        assertEquals(listOf(null), provided)
    }
}
