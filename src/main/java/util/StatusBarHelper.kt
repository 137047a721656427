package util

import android.view.View
import com.blankj.utilcode.util.BarUtils

object StatusBarHelper {
    /**
     * Pads the view's top by the status bar's height, so its content sits below the bar.
     */
    fun fitStatusBar(view: View) {
        view.setPadding(view.paddingLeft, view.paddingTop + BarUtils.getStatusBarHeight(), view.paddingRight, view.paddingBottom)
    }
}
