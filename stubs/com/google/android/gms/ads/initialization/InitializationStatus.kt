// Stand-in for Google Mobile Ads' initialization status (an ad service, not rebuilt).
package com.google.android.gms.ads.initialization

class InitializationStatus(val ready: Boolean)
