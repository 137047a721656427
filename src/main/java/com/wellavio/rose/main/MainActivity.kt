/*
 * Hosts three tab pages in a ViewPager2, with icon buttons and a shared background image that
 * reflect the current page. Tab clicks and the public showHome calls only move the pager. Every
 * change of icons and background happens in the page-change callback, through updateTabSelection.
 * showHome and showHomeAndRefresh also stop or start the VPN on the home page. Back sends the app
 * to the launcher instead of closing this screen.
 */
package com.wellavio.rose.main

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ActivityUtils
import com.wellavio.rose.component.BaseBindingActivity
import com.rose.projectyo.R
import k9.ServerFragment
import k9.SettingFragment
import app.home.HomeFragment
import o9.MainBinding

class MainActivity : BaseBindingActivity<MainBinding>() {

    /**
     * These four lists, and tabViews, are indexed in the same order: 0 server, 1 home, 2 setting.
     * The click handlers, showHome and showHomeAndRefresh use these literal indices. After a
     * recreation the pager shows the fragments it restored, so homeFragment looks there first.
     */
    private val tabFragments = arrayListOf<Fragment>(
        ServerFragment(),
        HomeFragment(),
        SettingFragment()
    )

    private val tabIcons = arrayListOf(
        R.mipmap.ic_earth,
        R.mipmap.ic_home,
        R.mipmap.ic_setting
    )

    private val tabIconsSelected = arrayListOf(
        R.mipmap.ic_earth_select,
        R.mipmap.ic_home_select,
        R.mipmap.ic_setting_select
    )

    private val tabBackgrounds = arrayListOf(
        R.mipmap.img_server,
        R.mipmap.img_page,
        R.mipmap.img_setting
    )

    /**
     * Falls back to the prebuilt instance when the fragment manager holds no HomeFragment yet, for
     * example before the pager has attached it.
     */
    private val homeFragment: HomeFragment
        get() = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
            ?: tabFragments[1] as HomeFragment

    private lateinit var tabViews: List<ImageFilterView>
    /**
     * -1 matches no tab, so the first selection always repaints the icons and background.
     */
    private var currentTab = -1

    override fun createBinding() = MainBinding.inflate(layoutInflater)

    override fun onViewBound(savedInstanceState: Bundle?) {
        super.onViewBound(savedInstanceState)
        tabViews = arrayListOf(
            binding.tabServer,
            binding.tabHome,
            binding.tabSetting
        )

        binding.viewPager.apply {
            // The item count follows tabFragments, so a new tab needs an entry in every list above
            // and a view in tabViews.
            adapter = object : FragmentStateAdapter(this@MainActivity) {
                override fun getItemCount() = tabFragments.size
                override fun createFragment(position: Int) = tabFragments[position]
            }
            // Registered before setCurrentItem(1) so that the initial move to the home page also
            // goes through updateTabSelection.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    updateTabSelection(position)
                }
            })
            setCurrentItem(1)
        }

        // Clicks only change the pager item; the page callback updates how the tabs look.
        binding.tabServer.setOnClickListener(::onServerTabClick)
        binding.tabHome.setOnClickListener(::onHomeTabClick)
        binding.tabSetting.setOnClickListener(::onSettingTabClick)
    }

    private fun onServerTabClick(v: View) {
        binding.viewPager.setCurrentItem(0)
    }

    private fun onHomeTabClick(v: View) {
        binding.viewPager.setCurrentItem(1)
    }

    private fun onSettingTabClick(v: View) {
        binding.viewPager.setCurrentItem(2)
    }

    private fun updateTabSelection(position: Int) {
        // Repeat selections of the same position leave the views untouched.
        if (currentTab == position) return
        currentTab = position

        tabViews.forEachIndexed { index, view ->
            view.isSelected = index == position
            // isSelected was set on the line above, so only the view at position gets its selected
            // icon.
            val iconRes = if (view.isSelected) tabIconsSelected[index] else tabIcons[index]
            view.setImageResource(iconRes)
        }
        binding.tabBackground.setImageResource(tabBackgrounds[position])
    }

    /**
     * Callable from other screens: it switches to the home page, then stops the VPN on the home
     * fragment that is actually shown.
     */
    fun showHome() {
        binding.viewPager.setCurrentItem(1)
        homeFragment.stopVpn()
    }

    /**
     * Same switch as showHome, but it starts the VPN on the shown home fragment instead.
     */
    fun showHomeAndRefresh() {
        binding.viewPager.setCurrentItem(1)
        homeFragment.startVpn()
    }

    override fun onBackPressed() {
        // Opens the launcher's home screen without finishing this activity, so the tabs stay as
        // they were.
        ActivityUtils.startHomeActivity()
    }
}
