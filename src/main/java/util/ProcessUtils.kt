package util

import android.app.Application

object ProcessUtils {
    /**
     * The name of this process, which for the app's main process is its package name.
     */
    fun getProcessName(): String = Application.getProcessName()
}
