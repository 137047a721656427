// Stand-in for Firebase (a cloud service, not rebuilt): the app it is started for.
package cloud

import android.content.Context

object Cloud {
    var app: Context? = null
        internal set
}
