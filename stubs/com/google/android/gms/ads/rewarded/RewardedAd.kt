// A stand-in for AdMob's RewardedAd (com.google.android.gms:play-services-ads 19.x), not the real SDK:
// it stands in for an ad network that has no ad to serve. A load ends promptly, posted to the main
// looper, in onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL), and the stand-in never grants
// a reward by itself. Only a test may set serveAdForTests: loads then end in onRewardedAdLoaded,
// and show reports onUserEarnedReward and then onRewardedAdClosed (posted to the main looper).
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest

class RewardedAd(context: Context, adUnitId: String) {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * True from a served load until the ad is shown once.
     */
    var isLoaded = false
        private set

    fun loadAd(adRequest: AdRequest, callback: RewardedAdLoadCallback) {
        val serve = serveAdForTests
        handler.post {
            if (serve) {
                isLoaded = true
                callback.onRewardedAdLoaded()
            } else {
                callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
            }
        }
    }

    /**
     * Does nothing unless an ad is loaded.
     */
    fun show(activity: Activity, callback: RewardedAdCallback) {
        if (!isLoaded) return
        isLoaded = false
        handler.post {
            callback.onUserEarnedReward(object : RewardItem {})
            callback.onRewardedAdClosed()
        }
    }

    companion object {
        /**
         * Off by default: no ad is served. Set by tests only.
         */
        @JvmStatic
        var serveAdForTests = false
    }
}
