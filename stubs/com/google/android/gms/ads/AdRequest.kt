// A stand-in for AdMob's AdRequest (com.google.android.gms:play-services-ads 19.x), not the real SDK:
// a request carries nothing, as the stand-in network has no ad to serve.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }

    companion object {
        /**
         * The code a load ends with when the network has no ad to serve.
         */
        const val ERROR_CODE_NO_FILL = 3
    }
}
