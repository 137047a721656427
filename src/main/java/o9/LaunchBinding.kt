/*
 * Inflates activity_launch with no parent and looks up only progressView; the caller attaches the
 * root.
 */
package o9

import android.view.LayoutInflater
import android.view.View
import com.rose.projectyo.R
import databinding.PlainBinding

class LaunchBinding private constructor(root: View) : PlainBinding(root) {
    val progressView: View = root.findViewById(R.id.progressView)

    companion object {
        fun inflate(inflater: LayoutInflater) = LaunchBinding(inflater.inflate(R.layout.activity_launch, null, false))
    }
}
