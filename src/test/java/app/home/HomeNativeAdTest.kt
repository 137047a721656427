/*
 * Checks how often the home screen refreshes its native ad, by counting "refresh uuu_nksx ad" and
 * "show uuu_nksx ad" log lines under PinkApp[AD]. A return to home within 30 s reuses the ad,
 * while a return after 30 s refreshes it once more.
 */
package app.home

import android.view.View
import android.widget.TextView
import com.rose.projectyo.R
import com.wellavio.rose.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import phone.Phone

@RunWith(RobolectricTestRunner::class)
class HomeNativeAdTest {
    private val phone = Phone()

    private fun refreshes() = ShadowLog.getLogsForTag("PinkApp[AD]").count { it.msg.contains("refresh uuu_nksx ad") }

    private fun shows() = ShadowLog.getLogsForTag("PinkApp[AD]").count { it.msg.contains("show uuu_nksx ad") }

    /**
     * Switches to the settings tab and back, allowing one second after each switch.
     */
    private fun leaveAndComeBack(main: MainActivity) {
        phone.click(main.findViewById(R.id.tabSetting)).run(1000)
        phone.click(main.findViewById(R.id.tabHome)).run(1000)
    }

    @Test
    fun theHomeNativeAdIsRefreshedAtMostOnceIn30Seconds() {
        val main = phone.start().runUntil(MainActivity::class.java)
        phone.run(1000)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.incNativeAdView).visibility)
        assertTrue(main.findViewById<TextView>(R.id.adHeadline).text.startsWith("Ad"))
        assertEquals(1, refreshes())

        leaveAndComeBack(main)
        assertEquals(1, refreshes())
        phone.run(30000)
        leaveAndComeBack(main)
        assertEquals(2, refreshes())
        phone.run(30000).dialog().run(1000)
        // After another 30 s and dialog(), exactly three shows of this ad are logged in total.
        assertEquals(3, shows())
    }
}
