// Stand-in for Firebase's start (a cloud service, not rebuilt).
package cloud

import android.content.Context

object CloudInit {
    fun initialize(cloud: Cloud, context: Context) {
        cloud.app = context.applicationContext
    }
}
