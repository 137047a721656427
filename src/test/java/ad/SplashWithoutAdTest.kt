package ad

import android.os.SystemClock
import com.wellavio.rose.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import phone.Phone

@RunWith(RobolectricTestRunner::class)
class SplashWithoutAdTest {
    @Test
    fun withoutAnOpenAdTheSplashGivesUpHalfWay() {
        AdConfigManager.saveFbAdConfig("""{"uuu_oksd": [{"dls": "admob", "ltof": "", "odkg": "o", "nbm": 1}]}""")
        val screens = mutableListOf<String>()
        val phone = Phone().apply { onScreen = { screens += it.lines().first() } }
        val started = SystemClock.uptimeMillis()
        phone.start().runUntil(MainActivity::class.java)
        assertEquals(listOf("LaunchActivity is up", "MainActivity is up"), screens)
        assertEquals(5000.0, (SystemClock.uptimeMillis() - started).toDouble(), 500.0)
    }
}
