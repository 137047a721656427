/*
 * Drives MainActivity's tabs and server list through Phone. Tab clicks and a ViewPager2 swipe
 * switch the page and swap the tab icons and background. Picking a server row connects to it, or,
 * while already connected, begins disconnecting with the new server kept as the config. A
 * recreated main screen must keep one connection timer and a home fragment that survives detach
 * and attach. Rows come from the serverList LinearLayout, each with a name, a flag and an in-use
 * radio button.
 */
package com.wellavio.rose.main

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.home.HomeFragment
import app.pink.ConnectionManager
import app.pink.ConnectionState
import app.servers.ServerListManager
import com.rose.projectyo.R
import com.wellavio.rose.ResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import phone.Phone
import phone.serverList

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val phone = Phone()
    private val manager = ConnectionManager.connectionManager

    private fun image(view: View) = shadowOf((view as ImageView).drawable).createdFromResId

    /**
     * Each child of the list is one row: the Super fast entry first, then the servers in list
     * order.
     */
    private fun rows(main: MainActivity) = main.findViewById<LinearLayout>(R.id.serverList).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun marked(main: MainActivity) =
        rows(main).filter { it.findViewById<RadioButton>(R.id.rbInUse).isChecked }.map { it.findViewById<TextView>(R.id.tvName).text }

    @Test
    fun tabsFollowClicksAndSwipesAndBackGoesHome() {
        val main = phone.start().runUntil(MainActivity::class.java)
        val pager = main.findViewById<ViewPager2>(R.id.viewPager)
        phone.click(main.findViewById(R.id.tabServer)).run(1000)
        // The server tab is page 0 and home is page 1, as the swipe below shows.
        assertEquals(0, pager.currentItem)
        assertEquals(R.mipmap.ic_earth_select, image(main.findViewById(R.id.tabServer)))
        assertEquals(R.mipmap.ic_home, image(main.findViewById(R.id.tabHome)))
        assertEquals(R.mipmap.img_server, image(main.findViewById(R.id.tabBackground)))

        pager.beginFakeDrag()
        // Dragging left by 60% of the page width moves to the next page, index 1.
        pager.fakeDragBy(-pager.width * 0.6f)
        pager.endFakeDrag()
        phone.run(1000)
        assertEquals(1, pager.currentItem)
        assertEquals(R.mipmap.ic_home_select, image(main.findViewById(R.id.tabHome)))
        assertEquals(R.mipmap.img_page, image(main.findViewById(R.id.tabBackground)))

        phone.back()
        // Back on the home page leaves the app: the launcher intent belongs to another package, so
        // it lands in Phone.outside.
        assertTrue(phone.outside.last().hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun pickingAServerConnectsToItOrDisconnects() {
        // A null prepare result makes VpnService.prepare report the permission as already granted,
        // so no system dialog is started.
        ShadowVpnService.setPrepareResult(null)
        val main = phone.start().runUntil(MainActivity::class.java)
        ServerListManager.instance.updateServers(serverList("Japan", "Canada"))
        phone.click(main.findViewById(R.id.tabServer)).run(1000)
        assertEquals(listOf("Super fast", "Japan - City 0", "Canada - City 1"), rows(main).map { it.findViewById<TextView>(R.id.tvName).text })
        assertEquals(R.mipmap.japan, image(rows(main)[1].findViewById(R.id.ivFlag)))
        assertEquals(listOf("Super fast"), marked(main))

        // Row 1 is Japan; picking it jumps back to the home page and starts the connection.
        phone.click(rows(main)[1])
        assertEquals(1, main.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertEquals(ConnectionState.STARTING, manager.state)
        phone.runUntil(ResultActivity::class.java)
        assertEquals(ConnectionManager.getProfileIdOf(manager.connectedConfig), w3.a_2.a_5.profileId)

        phone.back()
        phone.click(main.findViewById(R.id.tabServer)).run(1000)
        assertEquals(listOf("Japan - City 0"), marked(main))
        // While connected to Japan, picking Canada begins disconnecting (ENDING) and already
        // records Canada as the config.
        phone.click(rows(main)[2])
        assertEquals(ConnectionState.ENDING, manager.state)
        assertEquals("Canada - City 1", manager.connectedConfig.name)
    }

    @Test
    fun aMainScreenMadeAgainConnectsAndKeepsOneTimer() {
        ShadowVpnService.setPrepareResult(null)
        phone.start().runUntil(MainActivity::class.java)
        ServerListManager.instance.updateServers(serverList("Japan"))
        // The connection is driven from the recreated activity, not the first one.
        val rotated = phone.rotate().top as MainActivity
        phone.click(rotated.findViewById(R.id.tabServer)).run(1000)
        phone.click(rows(rotated)[1])
        assertEquals(ConnectionState.STARTING, manager.state)
        phone.runUntil(ResultActivity::class.java)
        phone.back()

        val ticks = mutableListOf<Long>()
        manager.addListener(object : ConnectionManager.ConnectionTimeListener {
            override fun onStartingTimeChanged(timeStamp: Long) { ticks += timeStamp }
        })
        // One more rotation and 3000 ms of clock must give three ticks, one a second; a timer left
        // running by the earlier activity would add to the count.
        val main = phone.rotate().run(3000).top as MainActivity
        assertEquals(3, ticks.size)

        val fragments = main.supportFragmentManager
        val home = fragments.fragments.first { it is HomeFragment }
        // Detaching and attaching again rebuilds the home fragment's view, so the new connect
        // button must get its click listener again.
        fragments.beginTransaction().detach(home).commitNow()
        fragments.beginTransaction().attach(home).commitNow()
        assertTrue(home.requireView().findViewById<View>(R.id.btnConnect).hasOnClickListeners())
    }
}
