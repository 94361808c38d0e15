// A stand-in for AdMob's RewardItem (com.google.android.gms:play-services-ads 19.x), not the real
// SDK: the app reads nothing from it, so it has no members.
package com.google.android.gms.ads.rewarded

interface RewardItem
