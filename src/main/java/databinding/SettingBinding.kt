/*
 * Inflates fragment_setting and exposes only the privacy policy entry that SettingFragment makes
 * clickable. Parent and attachToParent go straight to LayoutInflater.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import com.rose.projectyo.R

class SettingBinding private constructor(root: View) : PlainBinding(root) {
    val privacyPolicy: View = root.findViewById(R.id.privacyPolicy)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            SettingBinding(inflater.inflate(R.layout.fragment_setting, parent, attachToParent))
    }
}
