// A stand-in for AdMob's MobileAds (com.google.android.gms:play-services-ads 19.x), not the real SDK:
// there is no ad network behind it, so initialising has nothing to do.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {
    }
}
