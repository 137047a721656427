// Stand-in for the SDK start that the app runs first (a cloud service, not rebuilt).
package startup

import android.content.Context
import android.util.Log

object AppStarter {
    object Loader {
        fun start(context: Context, options: Any?) {
            Log.i("AppStarter", "started for ${context.packageName}")
        }
    }
}
