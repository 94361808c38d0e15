// A stand-in for AdMob's RewardedAdCallback (com.google.android.gms:play-services-ads 19.x), not the
// real SDK. See RewardedAd for when each method is called.
package com.google.android.gms.ads.rewarded

abstract class RewardedAdCallback {
    abstract fun onUserEarnedReward(rewardItem: RewardItem)

    open fun onRewardedAdClosed() {
    }
}
