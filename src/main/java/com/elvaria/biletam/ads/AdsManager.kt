/*
 * Tracks two separate ad-free reward periods, one for REMOVE_ADS and one for SUBSCRIPTION. Each
 * period's end time is stored in SharedPreferences and published as LiveData flags. On
 * construction it initializes the Mobile Ads SDK and reads both stored end times; for each it
 * either resumes a countdown for the time left or enables ads and starts loading a rewarded ad.
 * Loading goes through loadRewardedAd, then tryLoadRewardedAd, which publishes Success or Error to
 * rewardedAdLoadResult and retries after RETRY_TIMER seconds on failure. showRewardedAd plays the
 * loaded ad and, when a reward is earned, stores a new end time and starts the timer whose finish
 * re-enables ads.
 */
package com.elvaria.biletam.ads

import android.content.Context
import android.content.SharedPreferences
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.elvaria.biletam.R
import com.elvaria.biletam.data.SubscriptionRepository
import com.elvaria.biletam.utils.Result
import com.elvaria.biletam.utils.log
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * One shared instance holds the loaded ad, the loading flag and both timers, so every caller sees
 * the same load state.
 */
@Singleton
class AdsManager @Inject constructor(
    private val sharedPrefs: SharedPreferences,
    private val context: Context,
    private val subsRepository: SubscriptionRepository
) {

    /**
     * Assigned only in tryLoadRewardedAd, so showRewardedAd needs a load to have been started
     * first.
     */
    private lateinit var rewardedAd: RewardedAd
    /**
     * True from the start of a request until either load callback runs; loadRewardedAd uses it to
     * avoid a second concurrent request.
     */
    private var rewardedAdIsLoading = false
    /**
     * False while the REMOVE_ADS reward period is running, true otherwise.
     */
    private val _isAdsEnabled = MutableLiveData<Boolean>()
    fun isAdsEnabled(): LiveData<Boolean>
        = _isAdsEnabled

    private val _isSubsAdsEnabled = MutableLiveData<Boolean>()
    fun isSubsAdsEnabled(): LiveData<Boolean>
        = _isSubsAdsEnabled

    /**
     * Null means no result yet or already consumed; Success means an ad is ready to show; Error
     * carries a user-facing message.
     */
    private val _rewardedAdLoadResult = MutableLiveData<Result<Boolean>>(null)
    val rewardedAdLoadResult: LiveData<Result<Boolean>>
        get() = _rewardedAdLoadResult

    /**
     * Epoch milliseconds at which the subscription reward ends, or 0 when nothing is stored.
     */
    var subsRewardEndTime = 0L

    private var retryTimer: CountDownTimer?= null

    /**
     * Kept so updateSubsAdsStatus can cancel the countdown before starting one with a new end
     * time.
     */
    private var subsTimer: CountDownTimer? = null

    companion object {
        private const val RETRY_TIMER = 60L
        private const val PREFS_KEY_REWARD = "reward"
        /** In seconds. */
        const val REWARD_TIMER = 60L * 60 * 12  // 12 hr
        private const val PREFS_KEY_SUBS_REWARD = "subs_reward"
        /** In seconds. */
        const val SUBS_TIMER = 60L * 60 * 24 * 30  // 30 days
    }

    init {
        MobileAds.initialize(context, context.getString(R.string.admob_app_id))
        // A missing key reads as 0, giving a negative remainder, so the enable branch is taken;
        // e.g. end 10,000,000 and now 9,400,000 leave 600,000 ms, a ten-minute timer.
        val prefsEndTime = sharedPrefs.getLong(PREFS_KEY_REWARD, 0)
        val currentTime = System.currentTimeMillis()
        val remainingReward = prefsEndTime - currentTime
        if (remainingReward > 0) {  // in reward in-between
            _isAdsEnabled.value = false
            startRewardTimer(remainingReward)
        } else { // no reward in progress
            _isAdsEnabled.value = true
            loadRewardedAd()
        }
        subsRewardEndTime = sharedPrefs.getLong(PREFS_KEY_SUBS_REWARD, 0)
        val subsRemainingReward = subsRewardEndTime - currentTime
        if (subsRemainingReward > 0) {  // in reward in-between
            _isSubsAdsEnabled.value = false
            startSubsRewardTimer(subsRemainingReward)
        } else {  // no reward in progress
            // Also marks the subscription for auto-update in the repository on the IO dispatcher.
            autoEnableSubsAds()
        }
    }

    fun loadRewardedAd() {
        if (_rewardedAdLoadResult.value is Result.Success) return // already loaded
        if (rewardedAdIsLoading) return
        // A direct call replaces any scheduled retry instead of running alongside it.
        retryTimer?.cancel() // cancel any pending retry
        tryLoadRewardedAd()
    }

    private fun tryLoadRewardedAd() {
        // Each attempt builds a fresh RewardedAd, replacing the previous instance.
        rewardedAd = RewardedAd(context, context.getString(R.string.rewarded_ad_unit_id))
        rewardedAdIsLoading = true
        rewardedAd.loadAd(
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onRewardedAdLoaded() {
                    rewardedAdIsLoading = false
                    _rewardedAdLoadResult.value = Result.Success(true)
                }

                override fun onRewardedAdFailedToLoad(errorCode: Int) {
                    rewardedAdIsLoading = false
                    _rewardedAdLoadResult.value = Result.Error(context.getString(R.string.msg_error_loading_reward))

                    log("Failed to load RewardedAd. Error code: $errorCode")

                    // Failures keep retrying every RETRY_TIMER seconds until a load succeeds.
                    retryLoadRewardedAd()
                }
            }
        )
    }

    private fun retryLoadRewardedAd() {
        // Ticks are ignored.
        val retryMillis = TimeUnit.SECONDS.toMillis(RETRY_TIMER)
        // Used as a one-shot delay: 60 s becomes 60,000 ms, then onFinish starts the next attempt.
        retryTimer = object: CountDownTimer(retryMillis, 1000) {
            override fun onFinish() {  // retry after RETRY_TIMER seconds
                tryLoadRewardedAd()
            }

            override fun onTick(millisUntilFinished: Long) { }
        }.start()
    }

    /**
     * Lets an observer reset a consumed Error, since LiveData redelivers the current value to each
     * new observer.
     */
    fun clearResult() {
        _rewardedAdLoadResult.value = null
    }

    fun showRewardedAd(activity: AppCompatActivity, rewardType: RewardType) {
        // The loaded ad is being used up; a stale Success would make the next loadRewardedAd
        // return early without loading.
        _rewardedAdLoadResult.value = null
        rewardedAd.show(activity, object: RewardedAdCallback() {
            override fun onUserEarnedReward(rewardItem: RewardItem) {
                when(rewardType) {
                    // Example: SUBS_TIMER of 2,592,000 s becomes 2,592,000,000 ms added to now,
                    // while REMOVE_ADS adds 43,200,000 ms.
                    RewardType.SUBSCRIPTION -> {
                        _isSubsAdsEnabled.value = false
                        val rewardTime = TimeUnit.SECONDS.toMillis(SUBS_TIMER)
                        subsRewardEndTime = System.currentTimeMillis() + rewardTime
                        sharedPrefs.edit().putLong(PREFS_KEY_SUBS_REWARD, subsRewardEndTime).apply()
                        startSubsRewardTimer(rewardTime)
                    }
                    else -> {
                        _isAdsEnabled.value = false
                        val rewardTime = TimeUnit.SECONDS.toMillis(REWARD_TIMER)
                        val endTime = System.currentTimeMillis() + rewardTime
                        sharedPrefs.edit().putLong(PREFS_KEY_REWARD, endTime).apply()
                        startRewardTimer(rewardTime)
                    }
                }
            }

            override fun onRewardedAdClosed() {
                when {
                    // Init assigns both flags in every branch, so they are non-null here; a new ad
                    // is loaded only if some kind of ads is still enabled.
                    _isAdsEnabled.value!! -> tryLoadRewardedAd() // load for next reward cycle
                    _isSubsAdsEnabled.value!! -> tryLoadRewardedAd() // load for next reward cycle
                }
                super.onRewardedAdClosed()
            }
        })
    }

    /**
     * Ticks come every minute but are ignored; only onFinish matters. It deletes the stored end
     * time, re-enables ads and preloads an ad.
     */
    private fun startRewardTimer(remainingReward: Long) {
        object: CountDownTimer(remainingReward, 60 * 1000L) {
            override fun onFinish() {
                sharedPrefs.edit().remove(PREFS_KEY_REWARD).apply()
                _isAdsEnabled.value = true
                loadRewardedAd()
            }

            override fun onTick(millisUntilFinished: Long) {}
        }.start()
    }

    private fun startSubsRewardTimer(remainingReward: Long) {
        subsTimer = object: CountDownTimer(remainingReward, 60 * 1000L) {
            override fun onFinish() {
                autoEnableSubsAds()
                log("timer finished")
            }

            override fun onTick(millisUntilFinished: Long) {}
        }.start()
    }

    /**
     * Public entry point that enables subscription ads and also triggers the repository
     * auto-update.
     */
    fun autoEnableSubsAds() {
        enableSubsAds()
        GlobalScope.launch(Dispatchers.IO) {
            subsRepository.autoUpdate(true)
        }
    }

    private fun enableSubsAds() {
        // Removing the key makes the next init take the enable branch.
        sharedPrefs.edit().remove(PREFS_KEY_SUBS_REWARD).apply()
        _isSubsAdsEnabled.value = true
        loadRewardedAd()
    }

    /**
     * A future expiry is persisted and starts a new countdown, and a past one enables ads at once;
     * e.g. expiry one hour ahead gives a 3,600,000 ms timer.
     */
    fun updateSubsAdsStatus(expiryDate: Date) {
        subsTimer?.cancel()  // cancel existing timer with the old end time
        subsRewardEndTime = expiryDate.time  // set new end time
        val remainingReward = subsRewardEndTime - System.currentTimeMillis() // recalculate remaining reward
        if (remainingReward > 0) {  // in reward in-between
            sharedPrefs.edit().putLong(PREFS_KEY_SUBS_REWARD, subsRewardEndTime).apply()
            _isSubsAdsEnabled.value = false
            startSubsRewardTimer(remainingReward)
        } else {
            // time is over, enable ads and don't create a new timer
            enableSubsAds()
        }
    }
}
