/*
 * After a cold start, each return from home shows the hot-launch screen and the open ad, then
 * leaves the same MainActivity instance on top rather than a new one. Phone.home stops the top
 * activity, and foreground lets it restart and follow what the app starts.
 */
package com.wellavio.rose.launch

import com.wellavio.rose.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import phone.Phone

@RunWith(RobolectricTestRunner::class)
class HotStartTest {
    @Test
    fun comingBackShowsTheOpenAdAndKeepsTheMainScreen() {
        val screens = mutableListOf<String>()
        val phone = Phone().apply { onScreen = { screens += it.lines().first() } }
        val main = phone.start().runUntil(MainActivity::class.java)

        screens.clear()
        phone.home().run(1000).foreground()
        assertSame(main, phone.runUntil(MainActivity::class.java))
        assertEquals(listOf("HotLaunchActivity is up", "AdActivity is up"), screens)

        screens.clear()
        phone.home().run(1000).foreground().run(1000)
        assertEquals(listOf("HotLaunchActivity is up", "AdActivity is up"), screens)
        phone.home().run(1000)
        assertSame(main, phone.top)
    }
}
