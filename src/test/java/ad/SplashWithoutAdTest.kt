/*
 * Runs the launch screen with a config whose only open-ad unit has an empty id. The first test
 * expects MainActivity to follow LaunchActivity after 5000 ms, give or take 500. The second goes
 * home after 1 s and expects no main screen during the next 6 s.
 */
package ad

import android.os.SystemClock
import com.wellavio.rose.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import phone.Phone

@RunWith(RobolectricTestRunner::class)
class SplashWithoutAdTest {
    init {
        // Frames wait for the clock, so the splash's progress runs as time passes.
        ShadowChoreographer.setPaused(true)
        // The config is saved in init, before any test starts the app, so the splash reads it.
        AdConfigManager.saveFbAdConfig("""{"uuu_oksd": [{"dls": "admob", "ltof": "", "odkg": "o", "nbm": 1}]}""")
    }
    private val screens = mutableListOf<String>()
    /**
     * Keeps the first line of each onScreen report, for example "MainActivity is up".
     */
    private val phone = Phone().apply { onScreen = { screens += it.lines().first() } }

    @Test
    fun withoutAnOpenAdTheSplashGivesUpHalfWay() {
        val started = SystemClock.uptimeMillis()
        phone.start().runUntil(MainActivity::class.java)
        assertEquals(listOf("LaunchActivity is up", "MainActivity is up"), screens)
        assertEquals(5000.0, (SystemClock.uptimeMillis() - started).toDouble(), 500.0)
    }

    @Test
    fun leavingTheSplashOpensNoMainScreenLater() {
        phone.start().run(1000).home().run(6000)
        // Only the launch screen may appear, even though 7 s pass in all.
        assertEquals(listOf("LaunchActivity is up"), screens)
    }
}
