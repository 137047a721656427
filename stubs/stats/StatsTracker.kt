// Stand-in for Firebase Analytics (a cloud service, not rebuilt): logs the events it is given.
package stats

import android.util.Log

object StatsTracker {
    fun initialize() {
        Log.i("StatsTracker", "event: app_start")
    }
}
