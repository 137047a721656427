// Stand-in for Google Mobile Ads' start (an ad service, not rebuilt): reports the SDK ready on the
// main looper.
package adsdk

import adinit.InitStatus
import android.content.Context
import android.os.Handler
import android.os.Looper

object AdSdk {
    fun initialize(context: Context, listener: (InitStatus) -> Unit) {
        Handler(Looper.getMainLooper()).post { listener(InitStatus(ready = true)) }
    }
}
