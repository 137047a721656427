/*
 * Inflates activity_main with no parent and looks up the ViewPager2, the three tab views and their
 * shared background. Every lookup runs at construction, so a missing id fails right there, because
 * each property is non-null.
 */
package o9

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.viewpager2.widget.ViewPager2
import com.rose.projectyo.R
import databinding.PlainBinding

class MainBinding private constructor(root: View) : PlainBinding(root) {
    val viewPager: ViewPager2 = root.findViewById(R.id.viewPager)
    val tabServer: ImageFilterView = root.findViewById(R.id.tabServer)
    val tabHome: ImageFilterView = root.findViewById(R.id.tabHome)
    val tabSetting: ImageFilterView = root.findViewById(R.id.tabSetting)
    val tabBackground: ImageView = root.findViewById(R.id.tabBackground)

    companion object {
        fun inflate(inflater: LayoutInflater) = MainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}
