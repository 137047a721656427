// Stand-in for Google Mobile Ads' start (an ad service, not rebuilt): reports the SDK ready on the
// main looper.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus

object MobileAds {
    fun initialize(context: Context, listener: (InitializationStatus) -> Unit) {
        Handler(Looper.getMainLooper()).post { listener(InitializationStatus(ready = true)) }
    }
}
