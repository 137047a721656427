/*
 * Runs the launch flow, then finishes without opening the main screen.
 */
package com.wellavio.rose.launch

class HotLaunchActivity : LaunchActivity() {
    override fun skipMainScreen(): Boolean = true
}
