/*
 * Lets the user edit a subscription's enabled state, cities and categories. The view model loads
 * the subscription, and the activity then asks it to turn the stored comma-separated city and
 * category ids into display names. Each field keeps the ids in its tag and the names in its text.
 * Picker screens send new ids back through onActivityResult. The done action builds a Subscription
 * from the tags and the switch and submits it. On success the first city is saved as the default
 * city preference, but only when none is stored yet.
 */
package com.elvaria.biletam.ui.subscription

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.elvaria.biletam.App
import com.elvaria.biletam.R
import com.elvaria.biletam.ads.RewardDialog
import com.elvaria.biletam.ads.RewardType
import com.elvaria.biletam.data.Subscription
import com.elvaria.biletam.ui.category.CategoryActivity
import com.elvaria.biletam.ui.city.CityActivity
import com.elvaria.biletam.ui.country.CountryActivity
import com.elvaria.biletam.ui.ticket.PREFS_KEY_CITY
import com.elvaria.biletam.utils.InputValidation
import com.elvaria.biletam.utils.Result

import kotlinx.android.synthetic.main.activity_edit_subscription.*

import java.util.Date

import javax.inject.Inject

class EditSubscriptionActivity : AppCompatActivity() {

    companion object {
        /**
         * Request codes used to tell picker replies apart; city selection starts at
         * CountryActivity, hence the country name.
         */
        private const val PICK_COUNTRY_REQUEST = 1
        private const val PICK_CATEGORY_REQUEST = 2
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: EditSubscriptionViewModel

    @Inject
    lateinit var sharedPrefs: SharedPreferences

    /**
     * Last subscription received from the view model; its id is reused when saving, and its
     * enabled flag decides whether turning the switch on opens the reward dialog.
     */
    private var subscription: Subscription? = null
    /**
     * Set once the reward dialog has been shown and never cleared, so from then on every ads-state
     * change drives the switch.
     */
    private var statusChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before anything else so that viewModelFactory and sharedPrefs are set
        // before they are used below.
        App.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_subscription)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        }

        viewModel = ViewModelProvider(this, viewModelFactory).get(EditSubscriptionViewModel::class.java)
        viewModel.subscription.observe(this, Observer { subscription ->
            if (subscription != null) {
                this@EditSubscriptionActivity.subscription = subscription


                // A null enabled flag is shown as off.
                statusSwitch.isChecked = subscription.enabled ?: false

                val cityIds = subscription.cityIds
                if (cityIds != null) {
                    viewModel.getCities(cityIds)
                } else {
                    // With no city ids on the subscription, the saved default city is used; 0
                    // marks that none is stored, so a stored 42 leads to getCities("42").
                    val cityId = sharedPrefs.getLong(PREFS_KEY_CITY, 0)
                    if (cityId != 0L) {
                        viewModel.getCities(cityId.toString())
                    }
                }

                val categoryIds = subscription.categoryIds
                if (categoryIds != null) {
                    viewModel.getCategories(categoryIds)
                }
            }
        })

        viewModel.categories.observe(this, Observer {
            if (it != null) {
                handleEditTextInput(categoryInputLayout, categoryEditText, it.ids, it.names)
            } else {
                // A null category result clears the field and restores the chevron icon.
                onEndIconClick(categoryInputLayout, categoryEditText)
            }
        })

        viewModel.cities.observe(this, Observer {
            handleEditTextInput(cityInputLayout, cityEditText, it.ids, it.names)
        })

        viewModel.submitResult.observe(this, Observer { result ->
            spinner.visibility = View.GONE

            when (result) {

                is Result.Success -> {
                    // Only the first id of the list is kept, so "12,7" stores 12.
                    if (!sharedPrefs.contains(PREFS_KEY_CITY)) {
                        result.data.cityIds?.let {
                            sharedPrefs.edit().putLong(PREFS_KEY_CITY, it.split(",").first().toLong()).apply()
                        }
                    }
                    finish()
                }
                is Result.Error -> {
                    Toast.makeText(this, result.message, Toast.LENGTH_LONG).show()
                }
            }
        })

        App.adsManager.isSubsAdsEnabled().observe(this, Observer { isEnabled ->
            if (statusChanged) {
                // After the reward flow, the switch shows on exactly when subscription ads are no
                // longer enabled.
                statusSwitch.isChecked = !isEnabled
            }
        })

        // While subscription ads are enabled, turning the switch on shows the reward dialog
        // and the switch stays off until the ads state changes; a subscription loaded as enabled
        // is shown as it is
        statusSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && subscription?.enabled != true && App.adsManager.isSubsAdsEnabled().value!!) {
                statusChanged = true
                val rewardDialog = RewardDialog(RewardType.SUBSCRIPTION)
                rewardDialog.show(supportFragmentManager, RewardDialog.TAG)
                // Unchecking here calls this listener again with isChecked false, which does
                // nothing.
                statusSwitch.isChecked = false
            }
        }

        setTextInputLayoutListeners(categoryInputLayout, categoryEditText) { onCategoryClick() }
        setTextInputLayoutListeners(cityInputLayout, cityEditText) { onCityClick() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_edit_subscription_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.action_done -> {
                handleDoneAction()
            }
        }
        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item)
    }

    private fun handleDoneAction() {
        // Fields are validated only when the subscription is switched on, so a disabled one can be
        // saved with empty fields and null ids.
        if (!statusSwitch.isChecked || fieldsValid()) {
            // The ids come from the field tags, not their texts, and the reward end time is stored
            // as a Date built from its millisecond value.
            val subscription = Subscription(subscription?.id, App.userRepository.user!!.id,
                    statusSwitch.isChecked, cityEditText.tag?.toString(), categoryEditText.tag?.toString(),
                    null, Date(App.adsManager.subsRewardEndTime))

            // The spinner is hidden again by the submitResult observer, whether the submit
            // succeeded or failed.
            spinner.visibility = View.VISIBLE

            viewModel.updateSubscription(subscription)
        }
    }

    private fun fieldsValid(): Boolean {
        // Both fields are checked even after the first one fails, so both errors can show at once.
        var isValid = true

        var validationError = InputValidation.validateBlank(categoryEditText.text.toString())
        if (validationError != null) {
            categoryInputLayout.error = getString(validationError)
            isValid = false
        }

        validationError = InputValidation.validateBlank(cityEditText.text.toString())
        if (validationError != null) {
            cityInputLayout.error = getString(validationError)
            isValid = false
        }

        return isValid
    }

    private fun handleEditTextInput(inputLayout: TextInputLayout, editText: TextInputEditText, ids: String?, names: String?) {
        // Names fill the visible text while the ids go to the tag, which handleDoneAction and the
        // pickers read.
        editText.setText(names)
        editText.tag = ids

        // The clear icon marks a filled field; the error is removed because a value is now
        // present.
        inputLayout.endIconDrawable = getDrawable(R.drawable.ic_clear_black_24dp)
        inputLayout.isErrorEnabled = false
    }

    private fun setTextInputLayoutListeners(inputLayout: TextInputLayout, editText: TextInputEditText,
                                            action: () -> Unit) {
        inputLayout.setOnClickListener { action() }
        // The end icon clears a field that holds ids and otherwise opens the picker, matching the
        // icon set by handleEditTextInput or onEndIconClick.
        inputLayout.setEndIconOnClickListener {
            if (editText.tag != null) {
                onEndIconClick(inputLayout, editText)
            } else {
                action()
            }
        }
        editText.setOnClickListener { action() }
    }

    private fun onEndIconClick(inputLayout: TextInputLayout, editText: TextInputEditText) {
        editText.text?.clear()
        // A null tag marks the field as empty, so the picker is sent an empty string and the saved
        // subscription gets null ids.
        editText.tag = null

        inputLayout.endIconDrawable = getDrawable(R.drawable.ic_chevron_right_black_24dp)
    }

    private fun onCategoryClick() {
        val intent = Intent(this, CategoryActivity::class.java)
        // The current ids are passed on, or an empty string when the field has none.
        intent.putExtra(CategoryActivity.REQUEST_EXTRA_IDS, categoryEditText.tag?.toString() ?: "")
        startActivityForResult(intent, PICK_CATEGORY_REQUEST)
    }

    private fun onCityClick() {
        val intent = Intent(this, CountryActivity::class.java)
        // The city picker flow is entered through CountryActivity but uses CityActivity's extra
        // keys both here and in the reply.
        intent.putExtra(CityActivity.REQUEST_EXTRA_IDS, cityEditText.tag?.toString() ?: "")
        startActivityForResult(intent, PICK_COUNTRY_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker leaves the field unchanged.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            PICK_COUNTRY_REQUEST -> {
                val cityIds = data?.getStringExtra(CityActivity.REPLY_EXTRA_IDS)
                // A missing extra is ignored, while an empty string clears the field and resets
                // its icon.
                if (cityIds != null)
                    if (cityIds.isNotEmpty())
                        viewModel.getCities(cityIds)
                    else
                        onEndIconClick(cityInputLayout, cityEditText)
            }
            PICK_CATEGORY_REQUEST -> {
                val categoryIds = data?.getStringExtra(CategoryActivity.REPLY_EXTRA_IDS)
                if (categoryIds != null)
                    // Non-empty category ids are resolved through the view model, which updates
                    // the field through the categories observer.
                    if (categoryIds.isNotEmpty())
                        viewModel.getCategories(categoryIds)
                    else
                        onEndIconClick(categoryInputLayout, categoryEditText)
            }
        }
    }

}
