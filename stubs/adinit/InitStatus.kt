// Stand-in for Google Mobile Ads' initialization status (an ad service, not rebuilt).
package adinit

class InitStatus(val ready: Boolean)
