/*
 * Shows a prompt offering a rewarded ad for a given RewardType, with the reward length taken from
 * AdsManager's constants. The view is inflated in onCreateDialog and returned from onCreateView so
 * onViewCreated can wire it. Pressing watch disables the button, shows progress and asks the
 * shared App.adsManager to load. It then observes rewardedAdLoadResult until a non-null value
 * arrives. Success shows the ad and dismisses the dialog; Error re-enables the button, shows the
 * message and clears the result.
 */
package com.elvaria.biletam.ads

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.elvaria.biletam.App
import com.elvaria.biletam.R
import com.elvaria.biletam.utils.Result

class RewardDialog(private val rewardType: RewardType): DialogFragment() {
    private var mView: View?= null
    /**
     * Kept from attach to detach and cast to AppCompatActivity when showing the ad, so the host
     * must be one.
     */
    private var mContext: Context?= null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // DialogFragment calls onCreateDialog before onCreateView, so this returns the inflated
        // layout and lets onViewCreated run on it.
        return mView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            mView = it.layoutInflater.inflate(R.layout.dialog_reward, null)
            val dialogBuilder = AlertDialog.Builder(it)
            dialogBuilder.setView(mView)
            dialogBuilder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.text).text =
            when(rewardType) {
                // SUBS_TIMER 2,592,000 / 86,400 gives 30 days; REMOVE_ADS uses 43,200 / 3,600,
                // giving 12 hours.
                RewardType.SUBSCRIPTION -> getString(R.string.prompt_subs_reward, (AdsManager.SUBS_TIMER / 86400).toInt())  // days
                else -> getString(R.string.prompt_reward, (AdsManager.REWARD_TIMER / 3600).toInt())  // hours
            }

        requireView().findViewById<Button>(R.id.watch_button).setOnClickListener {
            requireView().findViewById<Button>(R.id.watch_button).isEnabled = false // load only once
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = VISIBLE
            requireView().findViewById<TextView>(R.id.message).text = getString(R.string.msg_loading_reward)
            requireView().findViewById<TextView>(R.id.message).visibility = VISIBLE
            App.adsManager.loadRewardedAd()
            // Null values are skipped, since the manager sets null when a result is consumed or
            // cleared.
            App.adsManager.rewardedAdLoadResult.observe(this, object: Observer<Result<Boolean>> {
                override fun onChanged(result: Result<Boolean>?) {
                    if (result != null) {
                        // Stops observing after the first real result so one press acts only once.
                        App.adsManager.rewardedAdLoadResult.removeObservers(this@RewardDialog)
                        if (result is Result.Success) {  // rewarded ad is loaded
                            App.adsManager.showRewardedAd(mContext as AppCompatActivity, rewardType)
                            dismiss()
                        } else if (result is Result.Error) {
                            requireView().findViewById<Button>(R.id.watch_button).isEnabled = true
                            requireView().findViewById<ProgressBar>(R.id.progress).visibility = GONE
                            requireView().findViewById<TextView>(R.id.message).text = result.message
                            // Cleared so the next press's new observer does not immediately
                            // receive this old Error.
                            App.adsManager.clearResult()
                        }
                    }
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mView = null
    }

    override fun onDetach() {
        super.onDetach()
        mContext = null
    }

    companion object {
        const val TAG = "RewardDialog"
    }
}
