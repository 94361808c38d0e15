/*
 * Names the two kinds of ad-free reward a rewarded ad grants.
 */
package com.elvaria.biletam.ads

enum class RewardType {
    REMOVE_ADS,
    SUBSCRIPTION
}
