/*
 * Posts or edits a ticket on one screen and sends it through EditTicketViewModel. The values
 * behind the fields live in this activity and are set by the category and country pickers, by the
 * dialogs whose listeners it implements, or by fill from the saved ticket; the field texts are
 * derived from them. The checked group decides which fields show, and save checks and sends only
 * those. Each of the two photo slots is filled by picking an app, copying or capturing into a
 * private file, processing it in ImageUploadTask and uploading it, with one upload at a time. All
 * values go through the saved-state bundle.
 */
package com.elvaria.biletam.ui.ticket

import android.app.DatePickerDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.textfield.TextInputLayout
import com.elvaria.biletam.App
import com.elvaria.biletam.R
import com.elvaria.biletam.api.UploadRequestBody
import com.elvaria.biletam.data.ChooserApp
import com.elvaria.biletam.data.Ticket
import com.elvaria.biletam.glide.GlideImageLoader
import com.elvaria.biletam.ui.category.CategoryActivity
import com.elvaria.biletam.ui.city.CityActivity
import com.elvaria.biletam.ui.country.CountryActivity
import com.elvaria.biletam.utils.InputValidation
import com.elvaria.biletam.utils.Result
import com.elvaria.biletam.utils.afterTextChanged
import com.elvaria.biletam.utils.clearTime

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import javax.inject.Inject

import kotlin.math.roundToInt

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Preference holding the default city id; 0 or no entry means there is none.
 */
internal const val PREFS_KEY_CITY = "city"

/**
 * Posts a new ticket, or edits the one whose id comes in the extra "id". The group decides which
 * fields apply; each photo is uploaded as soon as it is picked, and Save sends the ticket.
 */
class EditTicketActivity : AppCompatActivity(), CoroutineScope, PriceDialog.PriceDialogListener,
    BuyPriceDialog.BuyPriceDialogListener, CountDialog.CountDialogListener, TimeDialog.TimeDialogListener,
    AppChooserDialog.AppChooserDialogListener, UploadRequestBody.UploadProgressListener {

    companion object {
        /**
         * Request codes that onActivityResult uses to tell the returning activities apart.
         */
        private const val PICK_CATEGORY_REQUEST = 1
        private const val PICK_COUNTRY_REQUEST = 2
        private const val TAKE_PHOTO_REQUEST = 3
        private const val PICK_PHOTO_REQUEST = 4

        // The group radio buttons in TicketGroup order, and the views of the two photo slots
        private val GROUPS = intArrayOf(R.id.groupEvent, R.id.groupPromo, R.id.groupPass)
        /**
         * Each array is indexed by slot number, 0 or 1.
         */
        private val IMAGE_VIEWS = intArrayOf(R.id.imageView, R.id.imageView2)
        private val PROCESS_PROGRESS = intArrayOf(R.id.processProgress, R.id.processProgress2)
        private val UPLOAD_PROGRESS = intArrayOf(R.id.uploadProgress, R.id.uploadProgress2)
        private val REMOVE_BUTTONS = intArrayOf(R.id.removeImage, R.id.removeImage2)

        /**
         * The discount in whole percent of the buy price, e.g. 1000 bought, 700 asked gives 30.
         * Null without a buy price, for a swap (-1.0) and when the price is not lower.
         */
        fun calcDiscount(buyPrice: Double?, price: Double): Int? {
            // A buy price of 0 would divide by zero, so it is rejected first; buying at 1000 and
            // asking 1200 gives -20, which takeIf drops.
            if (buyPrice == null || buyPrice <= 0.0 || price < 0.0) return null
            return ((buyPrice - price) * 100 / buyPrice).roundToInt().takeIf { it > 0 }
        }

        /**
         * "HH:mm" of the date, or the any-time label.
         */
        fun getTimeText(date: Date, anyTime: Boolean): String =
            if (anyTime) App.context.getString(R.string.prompt_time_any) else SimpleDateFormat("HH:mm").format(date)
    }

    /**
     * Set by App.appComponent at the start of onCreate.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject
    lateinit var sharedPrefs: SharedPreferences
    lateinit var viewModel: EditTicketViewModel

    /**
     * The photo slot being picked or uploaded; ImageUploadTask works on these.
     */
    lateinit var curImageView: ImageView
    /**
     * Set in onAppChooserItemClick, or from the saved state; onSaveInstanceState checks
     * isInitialized because it may never have been set.
     */
    lateinit var curImagePath: String
    lateinit var curImageProcessProgress: ProgressBar
    lateinit var curImageUploadProgress: ProgressBar
    /**
     * Slot the current views belong to, chosen by selectSlot.
     */
    private var curSlot = 0
    /**
     * True from uploadImage until the upload succeeds or fails; while it is set, photos cannot be
     * picked or removed and Save is refused.
     */
    private var uploading = false

    /**
     * Server file names by slot. Those of the saved ticket are deleted only once the edit is saved.
     */
    private val images = arrayOfNulls<String>(2)
    /**
     * Names of the photos the ticket had when loaded; removedImages collects those dropped, and
     * they are deleted only after a successful save.
     */
    private var savedImages = listOf<String>()
    private val removedImages = mutableListOf<String>()

    /**
     * Null when posting a new ticket.
     */
    private var ticketId: Int? = null
    private var categoryId: Int? = null
    private var cityId: Long? = null
    /**
     * The chosen city's currency, passed to the price dialogs; empty when no city is chosen.
     */
    private var currency = ""
    /**
     * The event's date and time, or the expiry date of a promo or pass; calExpiry ends an event's
     * period.
     */
    private val calDate = Calendar.getInstance().clearTime()
    private val calExpiry = Calendar.getInstance().clearTime()
    /**
     * Null until a time is chosen, in which case the time dialog opens empty.
     */
    private var anyTime: Boolean? = null
    /**
     * 0 means unlimited, as CountDialog returns it.
     */
    private var count: Int? = null
    private var typeId = 0
    private var price: Double? = null
    private var bargain: Boolean? = null
    private var buyPrice: Double? = null

    /**
     * Runs on the main thread so coroutines can touch views; SupervisorJob keeps one failed child
     * from cancelling the scope. The job is cancelled in onDestroy.
     */
    override val coroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Each view is looked up on first use, which comes after setContentView.
     */
    private val groupRadioGroup by lazy { findViewById<RadioGroup>(R.id.groupRadioGroup) }
    private val categoryInputLayout by lazy { findViewById<TextInputLayout>(R.id.categoryInputLayout) }
    private val cityInputLayout by lazy { findViewById<TextInputLayout>(R.id.cityInputLayout) }
    private val dateInputLayout by lazy { findViewById<TextInputLayout>(R.id.dateInputLayout) }
    private val expiryDateInputLayout by lazy { findViewById<TextInputLayout>(R.id.expiryDateInputLayout) }
    private val timeInputLayout by lazy { findViewById<TextInputLayout>(R.id.timeInputLayout) }
    private val countInputLayout by lazy { findViewById<TextInputLayout>(R.id.countInputLayout) }
    private val typeInputLayout by lazy { findViewById<TextInputLayout>(R.id.typeInputLayout) }
    private val priceInputLayout by lazy { findViewById<TextInputLayout>(R.id.priceInputLayout) }
    private val buyPriceInputLayout by lazy { findViewById<TextInputLayout>(R.id.buyPriceInputLayout) }
    private val nameInputLayout by lazy { findViewById<TextInputLayout>(R.id.nameInputLayout) }
    private val descriptionInputLayout by lazy { findViewById<TextInputLayout>(R.id.descriptionInputLayout) }
    private val contactInputLayout by lazy { findViewById<TextInputLayout>(R.id.contactInputLayout) }
    private val discount by lazy { findViewById<TextView>(R.id.discount) }
    private val spinner by lazy { findViewById<ProgressBar>(R.id.spinner) }

    /**
     * The checked radio id is mapped by its position in GROUPS; for example, groupPromo is at
     * index 1 and so gives TicketGroup.values()[1].
     */
    private val group get() = TicketGroup.values()[GROUPS.indexOf(groupRadioGroup.checkedRadioButtonId)]

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first, so viewModelFactory and sharedPrefs are set before anything below
        // uses them.
        App.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_ticket)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        }
        // Without the extra a new ticket is posted
        ticketId = intent.getIntExtra("id", 0).takeIf { it != 0 }
        setTitle(if (ticketId == null) R.string.edit_ticket_title_new else R.string.edit_ticket_title_edit)
        viewModel = ViewModelProvider(this, viewModelFactory).get(EditTicketViewModel::class.java)

        // Keeps categoryId in step with the shown name, which prefers altName when there is one.
        viewModel.category.observe(this, Observer { category ->
            categoryId = category?.id
            setField(categoryInputLayout, category?.let { it.altName ?: it.name })
        })
        // Losing the city also clears its currency to an empty string.
        viewModel.cityInfo.observe(this, Observer { city ->
            cityId = city?.id
            currency = city?.currency ?: ""
            setField(cityInputLayout, city?.name)
        })
        viewModel.nameFieldState.observe(this, Observer { showError(nameInputLayout, it.error) })
        viewModel.contactFieldState.observe(this, Observer { showError(contactInputLayout, it.error) })
        // Typing validates without the touch flag; save repeats the checks with it set.
        nameInputLayout.editText!!.afterTextChanged { viewModel.validateName(it, false) }
        contactInputLayout.editText!!.afterTextChanged { viewModel.validateContact(it, false) }

        viewModel.uploadImageResult.observe(this, Observer { result ->
            // A result left over from before this activity was made is not for its slots
            if (!uploading) return@Observer
            // The server's file name goes into the slot that started the upload, since curSlot
            // cannot change while uploading is set.
            when (result) {
                is Result.Success -> {
                    uploading = false
                    curImageUploadProgress.visibility = View.GONE
                    images[curSlot] = result.data
                    findViewById<View>(REMOVE_BUTTONS[curSlot]).isVisible = true
                }
                is Result.Error -> onUploadError(result.message)
            }
        })
        viewModel.submitTicketResult.observe(this, Observer { result ->
            spinner.visibility = View.GONE
            when (result) {
                is Result.Success -> {
                    // Saved photos dropped during the edit are deleted only now, so a failed save
                    // leaves the ticket's photos on the server.
                    if (removedImages.isNotEmpty()) viewModel.deleteImages(removedImages)
                    setResult(RESULT_OK)
                    finish()
                }
                is Result.Error -> Toast.makeText(this, result.message, Toast.LENGTH_LONG).show()
            }
        })

        // Any change of group shows and hides the fields again.
        groupRadioGroup.setOnCheckedChangeListener { _, _ -> showGroupFields() }
        setClickListeners(categoryInputLayout) {
            startActivityForResult(Intent(this, CategoryActivity::class.java), PICK_CATEGORY_REQUEST)
        }
        setClickListeners(cityInputLayout) {
            startActivityForResult(Intent(this, CountryActivity::class.java), PICK_COUNTRY_REQUEST)
        }
        setClickListeners(dateInputLayout) { onDateClick(dateInputLayout, calDate) }
        setClickListeners(expiryDateInputLayout) { onDateClick(expiryDateInputLayout, calExpiry) }
        // The dialogs open empty until a value has been chosen
        setClickListeners(timeInputLayout) {
            // Passes the date with its current time of day and the any-time choice.
            TimeDialog.newInstance(calDate.timeInMillis, anyTime).show(supportFragmentManager, TimeDialog.TAG)
        }
        setClickListeners(countInputLayout) {
            // The title follows the group: a pass count for a pass, otherwise a visit count.
            val title = if (group == TicketGroup.PASS) R.string.prompt_pass_count else R.string.prompt_visit_count
            CountDialog.newInstance(count, title).show(supportFragmentManager, CountDialog.TAG)
        }
        setClickListeners(typeInputLayout) {
            // The list index becomes typeId through setType.
            AlertDialog.Builder(this)
                .setTitle(R.string.title_type)
                .setItems(TicketTypes.values().map { it.value }.toTypedArray()) { _, i -> setType(i) }
                .show()
        }
        setClickListeners(priceInputLayout) {
            PriceDialog.newInstance(price, currency, bargain).show(supportFragmentManager, PriceDialog.TAG)
        }
        setClickListeners(buyPriceInputLayout) {
            BuyPriceDialog.newInstance(buyPrice, currency).show(supportFragmentManager, BuyPriceDialog.TAG)
        }
        // The optional fields are cleared with their end icon
        expiryDateInputLayout.setEndIconOnClickListener {
            // Clearing the text hides an event's count again, and save then treats the event as
            // having no period, even though calExpiry keeps its date.
            setField(expiryDateInputLayout, null)
            showGroupFields()
        }
        buyPriceInputLayout.setEndIconOnClickListener {
            // showPrices empties the field and recalculates the discount.
            buyPrice = null
            showPrices()
        }
        // The same listeners are set up for each of the two slots.
        for (slot in 0..1) {
            findViewById<View>(IMAGE_VIEWS[slot]).setOnClickListener { onImageClick(slot) }
            findViewById<View>(REMOVE_BUTTONS[slot]).setOnClickListener {
                // Removal waits for an upload to finish, because the upload result is written into
                // curSlot.
                if (!uploading) {
                    dropImage(slot)
                    findViewById<ImageView>(IMAGE_VIEWS[slot]).setImageResource(android.R.drawable.ic_menu_camera)
                }
            }
        }

        // The texts come back by themselves; the values behind them are restored here
        savedInstanceState?.run {
            // Restores the slot and its views, so a photo result that arrives after recreation
            // goes to the same slot.
            selectSlot(getInt("slot"))
            // The path is only written when it was set, so otherwise it stays uninitialised.
            getString("path")?.let { curImagePath = it }
            categoryId = get("category") as Int?
            cityId = get("city") as Long?
            currency = getString("currency", "")
            calDate.timeInMillis = getLong("date")
            calExpiry.timeInMillis = getLong("expiry")
            anyTime = get("anyTime") as Boolean?
            count = get("count") as Int?
            typeId = getInt("type")
            price = get("price") as Double?
            bargain = get("bargain") as Boolean?
            buyPrice = get("buyPrice") as Double?
            savedImages = getStringArray("saved")!!.toList()
            removedImages += getStringArray("removed")!!
            // Null entries are empty slots; each named one is reloaded and its remove button
            // shown.
            getStringArray("images")!!.forEachIndexed { slot, name -> name?.let { showImage(slot, it) } }
        }
        // On a fresh start typeId is 0, so the type field shows the first TicketTypes entry.
        setType(typeId)
        showPrices()
        // The ticket or the default city is loaded only on first creation; after recreation the
        // bundle supplies the values.
        if (savedInstanceState == null) {
            val id = ticketId
            if (id != null) {
                // Filled once: the ticket's row may change again while it is being edited
                viewModel.ticket.observe(this, object : Observer<Ticket> {
                    override fun onChanged(ticket: Ticket?) {
                        ticket ?: return
                        // The observer removes itself on the first non-null ticket, so later
                        // changes to that row do not overwrite the user's edits.
                        viewModel.ticket.removeObserver(this)
                        fill(ticket)
                    }
                })
                viewModel.getTicket(id)
            } else {
                // A new ticket starts in the default city, when one is saved
                val city = sharedPrefs.getLong(PREFS_KEY_CITY, 0)
                // A stored 0 means no default city, so none is loaded.
                if (city != 0L) viewModel.getCityInfo(city)
            }
        }
        // Runs after the group may have been restored or filled.
        showGroupFields()
    }

    /**
     * Runs after onCreate, once the views have their checked states and texts back.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The restored group and period decide which fields show
        showGroupFields()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // bundleOf keeps null values, which the restore tells apart by reading them with get and a
        // nullable cast.
        outState.putAll(bundleOf(
            "slot" to curSlot, "path" to if (::curImagePath.isInitialized) curImagePath else null,
            "category" to categoryId, "city" to cityId, "currency" to currency,
            "date" to calDate.timeInMillis, "expiry" to calExpiry.timeInMillis, "anyTime" to anyTime,
            "count" to count, "type" to typeId, "price" to price, "bargain" to bargain, "buyPrice" to buyPrice,
            "images" to images, "saved" to savedImages.toTypedArray(), "removed" to removedImages.toTypedArray()
        ))
    }

    /**
     * Fills every field from the saved ticket.
     */
    private fun fill(ticket: Ticket) {
        // groupId is used as an index into GROUPS, matching TicketGroup.ordinal.
        groupRadioGroup.check(GROUPS[ticket.groupId])
        viewModel.getCategory(ticket.categoryId)
        viewModel.getCityInfo(ticket.cityId)
        val event = ticket.groupId == TicketGroup.EVENT.ordinal
        (if (event) ticket.date else ticket.expiryDate)?.let {
            // A promo's or pass's expiry date goes into calDate and the date field, which is
            // labelled as the expiry date for those groups.
            calDate.time = it
            setDate(dateInputLayout, calDate)
        }
        // For an event, expiryDate is the end of its period.
        if (event) ticket.expiryDate?.let {
            calExpiry.time = it
            setDate(expiryDateInputLayout, calExpiry)
        }
        ticket.anyTime?.let {
            anyTime = it
            setField(timeInputLayout, getTimeText(calDate.time, it))
        }
        // Goes through the dialog callback so 0 is shown as unlimited, just as a dialog choice
        // would be.
        ticket.count?.let { onCountDialogPositiveClick(it) }
        setType(ticket.typeId)
        price = ticket.price
        bargain = ticket.bargain
        buyPrice = ticket.buyPrice
        showPrices()
        setField(nameInputLayout, ticket.name)
        setField(descriptionInputLayout, ticket.description)
        setField(contactInputLayout, ticket.contacts)
        // The names are joined with commas; the first one fills slot 0 and the second fills slot
        // 1.
        savedImages = ticket.images?.split(",") ?: listOf()
        savedImages.forEachIndexed { slot, name -> showImage(slot, name) }
        viewModel.setFieldsValid()
        showGroupFields()
    }

    /**
     * An event has a date (or a period), a time and a type, and counts visits over a period; a
     * promo has an expiry date; a pass has an expiry date and a count.
     */
    private fun showGroupFields() {
        // The date hint, the visibility of the optional fields and the count hint all follow from
        // the group.
        val event = group == TicketGroup.EVENT
        dateInputLayout.hint = getString(if (event) R.string.prompt_date else R.string.prompt_date_expiry)
        expiryDateInputLayout.isVisible = event
        timeInputLayout.isVisible = event
        typeInputLayout.isVisible = event
        // For example, an event with an end date shows the count, and clearing that date hides it
        // again, so save sends no count.
        countInputLayout.isVisible = group == TicketGroup.PASS || event && text(expiryDateInputLayout).isNotEmpty()
        countInputLayout.hint = getString(if (event) R.string.prompt_visit_count else R.string.prompt_pass_count)
    }

    private fun text(layout: TextInputLayout) = layout.editText!!.text.toString()

    /**
     * Null empties the field; any shown error is cleared along with it.
     */
    private fun setField(layout: TextInputLayout, text: String?) {
        layout.editText!!.setText(text)
        layout.isErrorEnabled = false
    }

    private fun showError(layout: TextInputLayout, error: Int?) {
        if (error != null) layout.error = getString(error) else layout.isErrorEnabled = false
    }

    /**
     * The layout, its end icon and its edit text all run the same action.
     */
    private fun setClickListeners(layout: TextInputLayout, action: () -> Unit) {
        layout.setOnClickListener(TextInputLayoutClickListener(action))
        layout.setEndIconOnClickListener(TextInputLayoutClickListener(action))
        layout.editText!!.setOnClickListener(TextInputLayoutClickListener(action))
    }

    private fun onDateClick(layout: TextInputLayout, cal: Calendar) {
        DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                // The time of day stays as it was
                cal.set(year, month, dayOfMonth)
                // Refreshing the date text also refreshes the visibility that depends on the
                // expiry text.
                setDate(layout, cal)
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun setDate(layout: TextInputLayout, cal: Calendar) {
        // capitalize raises only the first letter, because the weekday name may start in lower
        // case.
        setField(layout, SimpleDateFormat("EE, dd MMM yyyy").format(cal.time).capitalize())
        showGroupFields()
    }

    private fun setType(i: Int) {
        // i indexes TicketTypes.values(), so it must be in range.
        typeId = i
        setField(typeInputLayout, TicketTypes.values()[i].value)
    }

    private fun showPrices() {
        // The bargain flag wraps the price text in its label; no price empties the field.
        setField(priceInputLayout, price?.let {
            val value = PriceDialog.priceDoubleToString(it)
            if (bargain == true) getString(R.string.value_price_with_bargain, value) else value
        })
        // Shown with two decimals in the default locale's format.
        setField(buyPriceInputLayout, buyPrice?.let { String.format("%.2f", it) })
        // The discount line shows only when calcDiscount returns a percentage.
        val percent = price?.let { calcDiscount(buyPrice, it) }
        discount.isVisible = percent != null
        percent?.let { discount.text = getString(R.string.value_discount, it) }
    }

    override fun onTimeDialogPositiveClick(cal: Calendar, any: Boolean) {
        anyTime = any
        // Choosing any time leaves calDate's hours and minutes as they were.
        if (!any) {
            calDate[Calendar.HOUR_OF_DAY] = cal[Calendar.HOUR_OF_DAY]
            calDate[Calendar.MINUTE] = cal[Calendar.MINUTE]
        }
        setField(timeInputLayout, getTimeText(calDate.time, any))
    }

    override fun onCountDialogPositiveClick(count: Int) {
        this.count = count
        // 0 is shown with the unlimited label, any other count as its number.
        setField(countInputLayout, if (count == 0) getString(R.string.prompt_count_unlimited) else count.toString())
    }

    override fun onPriceDialogPositiveClick(price: Double, bargain: Boolean?) {
        this.price = price
        this.bargain = bargain
        showPrices()
    }

    override fun onBuyPriceDialogPositiveClick(price: Double) {
        buyPrice = price
        showPrices()
    }

    /**
     * Caches the slot's views for ImageUploadTask and the upload callbacks.
     */
    private fun selectSlot(slot: Int) {
        curSlot = slot
        curImageView = findViewById(IMAGE_VIEWS[slot])
        curImageProcessProgress = findViewById(PROCESS_PROGRESS[slot])
        curImageUploadProgress = findViewById(UPLOAD_PROGRESS[slot])
    }

    /**
     * Lists the camera and gallery apps to take the slot's photo from.
     */
    private fun onImageClick(slot: Int) {
        // One upload at a time, so that its result goes to the slot that started it
        if (uploading) return
        selectSlot(slot)
        // Each activity that can capture or pick an image gets an explicit intent aimed at it.
        val apps = arrayListOf<ChooserApp>()
        for (intent in listOf(Intent(MediaStore.ACTION_IMAGE_CAPTURE), Intent(Intent.ACTION_PICK).setType("image/*"))) {
            for (info in packageManager.queryIntentActivities(intent, 0)) {
                apps.add(ChooserApp(Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name), info))
            }
        }
        AppChooserDialog(apps).show(supportFragmentManager, AppChooserDialog.TAG)
    }

    /**
     * The photo ends up in a file of the app's own: the camera writes it there, a picked one is
     * copied there on its return.
     */
    override fun onAppChooserItemClick(chooserApp: ChooserApp) {
        // A fresh file in the app's files directory for every pick.
        val file = File.createTempFile("photo", ".jpg", filesDir)
        curImagePath = file.path
        val intent = chooserApp.intent
        if (intent.action == MediaStore.ACTION_IMAGE_CAPTURE) {
            // The camera receives a content URI for the file and permission to write to it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(intent, TAKE_PHOTO_REQUEST)
        } else {
            startActivityForResult(intent, PICK_PHOTO_REQUEST)
        }
    }

    /**
     * Resizes and uploads the photo at curImagePath into the current slot, replacing its old one.
     */
    private fun uploadImage() {
        // The slot's previous photo is dropped first: one uploaded earlier is deleted at once, and
        // a saved one is marked for deletion after save.
        dropImage(curSlot)
        uploading = true
        // Starts on the main thread; ImageUploadTask moves the image work to a background
        // dispatcher itself.
        launch {
            try {
                ImageUploadTask(this@EditTicketActivity).run()
            } catch (e: Exception) {
                // A file that is no picture fails here
                if (e !is CancellationException) onUploadError(e.message)
            }
        }
    }

    /**
     * Puts the slot back to the camera icon and allows a new pick.
     */
    private fun onUploadError(message: String?) {
        uploading = false
        curImageProcessProgress.visibility = View.GONE
        curImageUploadProgress.visibility = View.GONE
        curImageView.isClickable = true
        curImageView.setImageResource(android.R.drawable.ic_menu_camera)
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Called by UploadRequestBody as the upload proceeds.
     */
    override fun onUploadProgressUpdate(percentage: Int) {
        curImageUploadProgress.progress = percentage
    }

    /**
     * Records the server name for the slot and loads it, using the slot's progress bar while it
     * loads.
     */
    private fun showImage(slot: Int, name: String) {
        images[slot] = name
        GlideImageLoader(findViewById(IMAGE_VIEWS[slot]), findViewById(PROCESS_PROGRESS[slot])).load(name, null)
        findViewById<View>(REMOVE_BUTTONS[slot]).isVisible = true
    }

    /**
     * Empties the slot. A photo uploaded here is deleted at once, one of the saved ticket after Save.
     */
    private fun dropImage(slot: Int) {
        // For example, a photo from the loaded ticket goes to removedImages, while one uploaded
        // during this edit is deleted right away.
        images[slot]?.let { if (it in savedImages) removedImages.add(it) else viewModel.deleteImages(listOf(it)) }
        images[slot] = null
        findViewById<View>(REMOVE_BUTTONS[slot]).isVisible = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the field as it is
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // Both pickers answer a single pick with its id
            PICK_CATEGORY_REQUEST -> data?.getStringExtra(CategoryActivity.REPLY_EXTRA_IDS)?.let { viewModel.getCategory(it.toInt()) }
            // The city picker answers the country request.
            PICK_COUNTRY_REQUEST -> data?.getStringExtra(CityActivity.REPLY_EXTRA_IDS)?.let { viewModel.getCityInfo(it.toLong()) }
            TAKE_PHOTO_REQUEST -> uploadImage()
            // The picked image is copied into the file at curImagePath, then processed like a
            // photo from the camera.
            PICK_PHOTO_REQUEST -> data?.data?.let { uri ->
                contentResolver.openInputStream(uri)?.use { input ->
                    File(curImagePath).outputStream().use { input.copyTo(it) }
                }
                uploadImage()
            }
        }
    }

    /**
     * Adds the done action that triggers save.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_edit_ticket_menu, menu)
        return true
    }

    /**
     * Home closes without saving; done runs save.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_done -> save()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Checks the visible fields, builds a Ticket from the held values and sends it as a new ticket
     * or as an update.
     */
    private fun save() {
        // Already sent
        if (spinner.isVisible) return
        // A photo still uploading would be missing from the ticket, so saving waits for it.
        if (uploading) {
            Toast.makeText(this, R.string.edit_ticket_wait_upload, Toast.LENGTH_LONG).show()
            return
        }
        // The touch flag shows errors even on fields never edited.
        viewModel.validateName(text(nameInputLayout), true)
        viewModel.validateContact(text(contactInputLayout), true)
        var valid = viewModel.nameFieldState.value!!.isValid && viewModel.contactFieldState.value!!.isValid
        // Only visible fields must be filled; for example, the time field is skipped for a promo.
        for (layout in listOf(categoryInputLayout, cityInputLayout, dateInputLayout, timeInputLayout, countInputLayout, priceInputLayout)) {
            val error = if (layout.isVisible) InputValidation.validateBlank(text(layout)) else null
            if (error != null) {
                showError(layout, error)
                valid = false
            }
        }
        if (!valid) return

        val event = group == TicketGroup.EVENT
        // An event has a period only while its end date field shows a text.
        val period = event && text(expiryDateInputLayout).isNotEmpty()
        // An event sends its date and its optional period end; a promo or pass sends calDate as
        // its expiry. Count goes only when its field is visible, and type goes as 0 outside
        // events.
        val ticket = Ticket(
            ticketId, App.userRepository.user!!.id, categoryId!!, cityId!!,
            images.filterNotNull().joinToString(",").ifEmpty { null }, group.ordinal,
            if (event) calDate.time else null,
            if (!event) calDate.time else if (period) calExpiry.time else null,
            if (event) anyTime else null,
            if (countInputLayout.isVisible) count else null,
            if (event) typeId else 0,
            price!!, buyPrice, bargain, text(nameInputLayout),
            text(descriptionInputLayout).ifBlank { null }, text(contactInputLayout)
        )
        // The visible spinner marks a request in flight, so save ignores further clicks until the
        // result hides it.
        spinner.visibility = View.VISIBLE
        if (ticketId == null) viewModel.addTicket(ticket) else viewModel.updateTicket(ticket)
    }

    override fun onDestroy() {
        // Leaving mid-upload cancels it
        if (isFinishing && uploading) viewModel.cancelImageUpload()
        // Cancels any running ImageUploadTask; its CancellationException is not reported as an
        // upload error.
        coroutineContext[Job]!!.cancel()
        super.onDestroy()
    }
}
