package phone

import com.google.android.gms.ads.AdActivity
import com.wellavio.rose.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): the app starts as on a phone, through the splash, and each screen that comes
 * up is printed. A full-screen ad on the splash is closed as a person would.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val phone = Phone()
        phone.onScreen = ::println
        phone.start()
        while (phone.top !is MainActivity) {
            if (phone.top is AdActivity) phone.back() else phone.run(50)
        }
        phone.run(1000)
        println(phone.screen())
    }
}
