/*
 * Lets the user choose search filter criteria, restores the last saved filter from shared
 * preferences on start, and saves the new one as JSON when done. Each field's edit text tag holds
 * its chosen value and marks it as set: comma-separated ids for category and city, an empty string
 * for dates, and the type index for type. Category and city names are resolved through
 * FilterViewModel, and its LiveData fill those fields once the lookups finish. Picks made on other
 * screens come back through onActivityResult.
 */
package com.elvaria.biletam.ui.search

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.elvaria.biletam.App
import com.elvaria.biletam.R
import com.elvaria.biletam.data.Filter
import com.elvaria.biletam.ui.category.CategoryActivity
import com.elvaria.biletam.ui.city.CityActivity
import com.elvaria.biletam.ui.country.CountryActivity
import com.elvaria.biletam.ui.ticket.PREFS_KEY_CITY
import com.elvaria.biletam.ui.ticket.TicketTypes
import com.elvaria.biletam.utils.clearTime
import kotlinx.android.synthetic.main.activity_filter.*
import java.text.SimpleDateFormat
import java.util.Calendar
import javax.inject.Inject

/**
 * Shared-preferences key under which the filter is stored as Gson JSON.
 */
const val PREFS_KEY_FILTER = "filter"

class FilterActivity : AppCompatActivity() {

    companion object {
        /**
         * Request codes that let onActivityResult tell city picks and category picks apart.
         */
        private const val PICK_COUNTRY_REQUEST = 1
        private const val PICK_CATEGORY_REQUEST = 2
    }

    @Inject
    lateinit var gson: Gson
    @Inject
    lateinit var sharedPrefs: SharedPreferences
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: FilterViewModel
    /**
     * These hold the chosen from and to dates; the picker changes them in place, and
     * handleDoneAction reads each one only when its field has a tag.
     */
    private val calFrom = Calendar.getInstance().clearTime()
    private val calTo = Calendar.getInstance().clearTime()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fields are injected first, since gson, sharedPrefs and viewModelFactory are all used
        // further down.
        App.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        }
        viewModel = ViewModelProvider(this, viewModelFactory)[FilterViewModel::class.java]
        // A missing or empty entry leaves every field unset.
        val filterJson = sharedPrefs.getString(PREFS_KEY_FILTER, "") ?: ""
        if (filterJson.isNotEmpty()) {
            val filter = gson.fromJson(filterJson, Filter::class.java)
            // Only ids are stored, so the ViewModel looks up the names and the observers below
            // fill in the fields.
            filter.categoryIds?.run { viewModel.getCategories(this) }
            filter.cityIds?.run { viewModel.getCities(this) }
            filter.dateFrom?.run {
                calFrom.timeInMillis = this.time
                setDate(dateFomInputLayout, dateFromEditText, calFrom)
            }
            filter.dateTo?.run {
                calTo.timeInMillis = this.time
                setDate(dateToInputLayout, dateToEditText, calTo)
            }
            // typeId is an index into TicketTypes.values(), and a value outside that range throws
            // in setType.
            filter.typeId?.run { setType(this.toInt()) }
            // The switches are saved as true or null, so null reads as off.
            freeSwitch.isChecked = filter.free ?: false
            discountSwitch.isChecked = filter.discount ?: false
        }
        // Each lookup result puts its names in the text and its ids in the tag, which marks the
        // field as set.
        viewModel.categories.observe(this) {
            handleEditTextInput(categoryInputLayout, categoryEditText, it.ids, it.names)
        }
        viewModel.cities.observe(this) {
            handleEditTextInput(cityInputLayout, cityEditText, it.ids, it.names)
        }
        // The layout, its end icon and the edit text all open the same picker, so a tap anywhere
        // on an unset field behaves the same way.
        setTextInputLayoutListeners(categoryInputLayout, categoryEditText) { onCategoryClick() }
        setTextInputLayoutListeners(cityInputLayout, cityEditText) { onCityClick() }
        setTextInputLayoutListeners(dateFomInputLayout, dateFromEditText) { onDateClick(dateFomInputLayout, dateFromEditText, calFrom) }
        setTextInputLayoutListeners(dateToInputLayout, dateToEditText) { onDateClick(dateToInputLayout, dateToEditText, calTo) }
        setTextInputLayoutListeners(typeInputLayout, typeEditText) { onTypeClick() }
    }

    /**
     * Every field becomes set through here: the text is shown, the tag is stored, and the end icon
     * becomes the clear icon.
     */
    private fun handleEditTextInput(inputLayout: TextInputLayout, editText: TextInputEditText, tag: String, text: String) {
        editText.setText(text)
        editText.tag = tag
        inputLayout.endIconDrawable = getDrawable(R.drawable.ic_clear_black_24dp)
    }

    private fun setTextInputLayoutListeners(inputLayout: TextInputLayout, editText: TextInputEditText, action: () -> Unit) {
        inputLayout.setOnClickListener { action() }
        // A set value (non-null tag) turns the end icon into a clear button
        inputLayout.setEndIconOnClickListener {
            if (editText.tag != null)
                onEndIconClick(inputLayout, editText)
            else
                action()
        }
        editText.setOnClickListener { action() }
    }

    /**
     * Resets one field to unset. Category and city get the chevron icon, while the date and type
     * fields get the expand icon.
     */
    private fun onEndIconClick(inputLayout: TextInputLayout, editText: TextInputEditText) {
        editText.text?.clear()
        editText.tag = null
        inputLayout.endIconDrawable = getDrawable(
            if (inputLayout == categoryInputLayout || inputLayout == cityInputLayout)
                R.drawable.ic_chevron_right_black_24dp
            else
                R.drawable.ic_expand_more_black_24dp
        )
    }

    /**
     * Resets category, both dates, type and the switches. Nothing is written to preferences until
     * done is chosen.
     */
    private fun clearFilter() {
        onEndIconClick(categoryInputLayout, categoryEditText)
        onEndIconClick(dateFomInputLayout, dateFromEditText)
        onEndIconClick(dateToInputLayout, dateToEditText)
        onEndIconClick(typeInputLayout, typeEditText)
        freeSwitch.isChecked = false
        discountSwitch.isChecked = false
    }

    private fun onCategoryClick() {
        val intent = Intent(this, CategoryActivity::class.java)
        // The current ids are passed to the picker, or an empty string when the field is unset.
        intent.putExtra(CategoryActivity.REQUEST_EXTRA_IDS, categoryEditText.tag?.toString() ?: "")
        startActivityForResult(intent, PICK_CATEGORY_REQUEST)
    }

    private fun onCityClick() {
        // A city pick starts at the country screen, and its reply is handled under
        // PICK_COUNTRY_REQUEST.
        val intent = Intent(this, CountryActivity::class.java)
        intent.putExtra(CityActivity.REQUEST_EXTRA_IDS, cityEditText.tag?.toString() ?: "")
        startActivityForResult(intent, PICK_COUNTRY_REQUEST)
    }

    /**
     * The dialog opens on the date that cal holds and writes the chosen date back into cal, so a
     * later pick starts from it.
     */
    private fun onDateClick(inputLayout: TextInputLayout, editText: TextInputEditText, cal: Calendar) {
        DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                // DatePicker months are zero-based like Calendar.MONTH, so March arrives as 2 and
                // is stored unchanged.
                cal.set(Calendar.MONTH, month)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                setDate(inputLayout, editText, cal)
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * Dates get an empty tag, which only marks the field as set; the value itself stays in cal.
     * The format uses the default locale, so in English a Tuesday the 5th of March shows as "Tue,
     * 05 Mar" plus the year, with its first letter capitalized.
     */
    private fun setDate(inputLayout: TextInputLayout, editText: TextInputEditText, cal: Calendar) {
        handleEditTextInput(
            inputLayout, editText, "",
            SimpleDateFormat("EE, dd MMM yyyy").format(cal.time).capitalize()
        )
    }

    /**
     * The list follows the order of TicketTypes.values(), so the tapped position is the type
     * index.
     */
    private fun onTypeClick() =
        AlertDialog.Builder(this)
            .setTitle(R.string.title_type)
            .setItems(TicketTypes.values().map { it.value }.toTypedArray()) { _, i -> setType(i) }
            .create()
            .show()

    /**
     * The index is kept as the tag string and parsed back with toInt when the filter is saved.
     */
    private fun setType(i: Int) = handleEditTextInput(
        typeInputLayout,
        typeEditText,
        i.toString(),
        TicketTypes.values()[i].value
    )

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_filter_menu, menu)
        return true
    }

    /**
     * The chosen action runs first, and then the superclass handles the item as well.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_clear_filter -> clearFilter()
            R.id.action_done -> handleDoneAction()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Unset fields become null in the Filter; the switches give true or null, never false.
     */
    private fun handleDoneAction() {
        val filter = Filter(
            categoryIds = categoryEditText.tag?.toString(),
            cityIds = cityEditText.tag?.toString(),
            dateFrom = if (dateFromEditText.tag != null) calFrom.time else null,
            dateTo = if (dateToEditText.tag != null) calTo.time else null,
            typeId = typeEditText.tag?.toString()?.toInt(),
            free = if (freeSwitch.isChecked) true else null,
            discount = if (discountSwitch.isChecked) true else null
        )
        val editor = sharedPrefs.edit()
        editor.putString(PREFS_KEY_FILTER, gson.toJson(filter))
        // Without a saved city, the first selected one becomes the default
        filter.cityIds?.run {
            if (!sharedPrefs.contains(PREFS_KEY_CITY))
                // Ids are comma-separated, so "12,7" stores 12 as a Long, and a non-numeric first
                // id throws here.
                editor.putLong(PREFS_KEY_CITY, this.split(",").first().toLong())
        }
        // apply commits the edits in the background, and the caller receives RESULT_OK along with
        // this activity's own intent.
        editor.apply()
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the fields untouched.
        if (resultCode == Activity.RESULT_OK)
            when (requestCode) {
                PICK_COUNTRY_REQUEST -> if (data != null) {
                    // A null reply changes nothing, and an empty one unsets the field. Any other
                    // string starts a name lookup, whose result fills the field through the
                    // observer.
                    val ids = data.getStringExtra(CityActivity.REPLY_EXTRA_IDS)
                    ids?.run {
                        if (ids.isNotEmpty())
                            viewModel.getCities(ids)
                        else
                            onEndIconClick(cityInputLayout, cityEditText)
                    }
                }
                PICK_CATEGORY_REQUEST -> if (data != null) {
                    val ids = data.getStringExtra(CategoryActivity.REPLY_EXTRA_IDS)
                    ids?.run {
                        if (ids.isNotEmpty())
                            viewModel.getCategories(ids)
                        else
                            onEndIconClick(categoryInputLayout, categoryEditText)
                    }
                }
            }
    }
}
