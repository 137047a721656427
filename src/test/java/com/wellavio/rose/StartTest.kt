/*
 * Runs a cold start with Phone until MainActivity is on top, recording the first line of each
 * screen. It checks that the order is launch, open ad, main, that AppInfoStore got a UUID and
 * version on the way, and that the home tab is the selected one. runUntil closes the ad with back,
 * so the ad appears in the list without stopping the run.
 */
package com.wellavio.rose

import android.widget.ImageView
import com.rose.projectyo.R
import com.wellavio.rose.component.AppInfoStore
import com.wellavio.rose.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import phone.Phone

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val screens = mutableListOf<String>()
    private val phone = Phone().apply { onScreen = { screens += it.lines().first() } }

    /**
     * Robolectric's drawable shadow keeps the resource id each icon was made from.
     */
    private fun imageOf(activity: MainActivity, id: Int) =
        shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun startShowsTheOpenAdThenTheHomeTab() {
        val main = phone.start().runUntil(MainActivity::class.java)
        assertTrue(AppInfoStore.appUUID.isNotEmpty())
        assertEquals("1.0", AppInfoStore.appLastVersion)
        assertEquals(listOf("LaunchActivity is up", "AdActivity is up", "MainActivity is up"), screens)
        assertEquals(R.mipmap.ic_home_select, imageOf(main, R.id.tabHome))
        assertEquals(R.mipmap.ic_earth, imageOf(main, R.id.tabServer))
        assertEquals(R.mipmap.ic_setting, imageOf(main, R.id.tabSetting))
        assertEquals(R.mipmap.img_page, imageOf(main, R.id.tabBackground))
    }
}
