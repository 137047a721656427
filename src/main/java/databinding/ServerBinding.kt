/*
 * Inflates fragment_server and exposes only the LinearLayout that ServerFragment refills with one
 * row per server. Parent and attachToParent go straight to LayoutInflater.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.LinearLayout
import com.rose.projectyo.R

class ServerBinding private constructor(root: View) : PlainBinding(root) {
    val serverList: LinearLayout = root.findViewById(R.id.serverList)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ServerBinding(inflater.inflate(R.layout.fragment_server, parent, attachToParent))
    }
}
