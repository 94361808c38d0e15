// A stand-in for AdMob's RewardedAdLoadCallback (com.google.android.gms:play-services-ads 19.x), not
// the real SDK. See RewardedAd for when each method is called.
package com.google.android.gms.ads.rewarded

abstract class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {
    }

    open fun onRewardedAdFailedToLoad(errorCode: Int) {
    }
}
