/*
 * Shows one ticket read-only. It reads the ticket id and owner id from the launching intent and
 * builds a ViewTicketViewModel through the injected saved-state factory. Each time ticketInfo
 * emits, the layout is filled in, with sections shown or hidden according to the ticket's group,
 * type, contacts and images. The edit and delete menu items are shown only to the ticket's owner.
 * A successful delete closes the screen, and results from the edit and sign-in screens reload the
 * ticket. Ad visibility follows App.adsManager.
 */
package com.elvaria.biletam.ui.ticket

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.ads.AdRequest
import com.elvaria.biletam.App
import com.elvaria.biletam.MainActivity
import com.elvaria.biletam.R
import com.elvaria.biletam.ads.RewardDialog
import com.elvaria.biletam.ads.RewardType
import com.elvaria.biletam.glide.GlideImageLoader
import com.elvaria.biletam.ui.auth.AuthActivity
import com.elvaria.biletam.utils.InjectingSavedStateViewModelFactory
import com.elvaria.biletam.utils.Result

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_view_ticket.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class ViewTicketActivity: AppCompatActivity(), CoroutineScope {

    companion object {
        /**
         * Callers put the ticket id and its owner's user id under these keys.
         */
        const val REQUEST_EXTRA_TICKET_ID = "ticket_id"
        const val REQUEST_EXTRA_TICKET_USER_ID = "ticket_user_id"
        /**
         * Request codes matched in onActivityResult to choose how to reload after a child activity
         * returns.
         */
        private const val EDIT_TICKET_REQUEST = 1
        private const val AUTH_REQUEST = 2

        /**
         * Only whether this key exists is checked; the stored boolean is never read.
         */
        private const val PREF_KEY_DIGITAL_TICKET = "digital_ticket"

        /**
         * Builds a date range string from the value_date_from_to pattern, or its alt variant when
         * the start date is the 2nd of the month. Different years with withYear: both dates in
         * full, e.g. "5 Mar 2023" and "2 Jan 2024". Same month: only the day numbers go into the
         * pattern, then " Mar 2023" (or " Mar") is formatted from `from` and appended. Different
         * months in the same year: "d MMM" for each date, plus " yyyy" from `from` when withYear
         * is set. When withYear is false the years are not compared, so the month check alone
         * picks the branch.
         */
        fun getDatePeriodString(from: Date, to: Date, withYear: Boolean): String {
            var datePeriod: String
            val dateFrom = Calendar.getInstance()
            dateFrom.timeInMillis = from.time
            val dateTo = Calendar.getInstance()
            dateTo.timeInMillis = to.time
            val patternId = if (dateFrom.get(Calendar.DAY_OF_MONTH) == 2) R.string.value_date_from_to_alt else R.string.value_date_from_to
            if (withYear && dateFrom.get(Calendar.YEAR) != dateTo.get(Calendar.YEAR)) {
                datePeriod = App.context.getString(patternId, SimpleDateFormat("d MMM yyyy").format(from), SimpleDateFormat("d MMM yyyy").format(to))
            } else {
                if (dateFrom.get(Calendar.MONTH) == dateTo.get(Calendar.MONTH)) {
                    datePeriod = App.context.getString(patternId, SimpleDateFormat("d").format(from), SimpleDateFormat("d").format(to)) +
                            SimpleDateFormat(" MMM" + if (!withYear) "" else " yyyy").format(from)
                } else {
                    datePeriod = App.context.getString(patternId, SimpleDateFormat("d MMM").format(from), SimpleDateFormat("d MMM").format(to))
                    datePeriod += if (withYear) SimpleDateFormat(" yyyy").format(from) else ""
                }
            }
            return datePeriod
        }

    }

    @Inject
    lateinit var sharedPrefs: SharedPreferences

    @Inject
    lateinit var abstractFactory: InjectingSavedStateViewModelFactory

    /**
     * Kept so menu items can be toggled after inflation; it is null until onCreateOptionsMenu
     * runs.
     */
    var menu: Menu? = null

    lateinit var viewModel: ViewTicketViewModel

    /**
     * Both ids default to 0 when the intent extra is missing.
     */
    private var ticketId = 0
    private var ticketUserId = 0

    /**
     * Main-thread scope with a SupervisorJob, so one failing child coroutine does not cancel the
     * others; cancelled in onDestroy.
     */
    override val coroutineContext = Dispatchers.Main + SupervisorJob()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so sharedPrefs and abstractFactory are set before
        // anything below reads them.
        App.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_ticket)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        }
        ticketId = intent.getIntExtra(REQUEST_EXTRA_TICKET_ID, 0)
        ticketUserId = intent.getIntExtra(REQUEST_EXTRA_TICKET_USER_ID, 0)
        // The ticket id reaches the view model as default arguments to the saved-state factory.
        val args = bundleOf(REQUEST_EXTRA_TICKET_ID to ticketId)
        val factory = abstractFactory.create(this, args)
        viewModel = ViewModelProvider(this, factory).get(ViewTicketViewModel::class.java)
        viewModel.ticketInfo.observe(this) { ticket ->
            ticket?.let {
                categories.text = ticket.categoryAltName ?: ticket.categoryName
                city.text = ticket.cityName
                // groupId is used directly as an ordinal index into TicketGroup, so a value
                // outside its range throws.
                when (TicketGroup.values()[ticket.groupId]) {
                    TicketGroup.PASS -> {
                        dateLabel.text = getString(R.string.prompt_date_expiry)
                        // If expiryDate is null the date field is left unchanged.
                        ticket.expiryDate?.let {
                            date.text = SimpleDateFormat("EE, d MMM yyyy").format(it).capitalize()
                        }
                        timeLayout.visibility = View.GONE
                        countLayout.visibility = View.VISIBLE
                        countLabel.text = getString(R.string.prompt_pass_count)
                        typeLayout.visibility = View.GONE
                    }
                    TicketGroup.PROMO -> {
                        dateLabel.text = getString(R.string.prompt_date_expiry)
                        ticket.expiryDate?.let {
                            date.text = SimpleDateFormat("EE, d MMM yyyy").format(it).capitalize()
                        }
                        timeLayout.visibility = View.GONE
                        countLayout.visibility = View.GONE
                        typeLayout.visibility = View.GONE
                    }
                    else -> {
                        timeLayout.visibility = View.VISIBLE
                        typeLayout.visibility = View.VISIBLE
                        // Without a ticket date, nothing in this block runs and the date and time
                        // fields keep their previous content.
                        ticket.date?.let { ticketDate ->
                            dateLabel.text = getString(R.string.prompt_date)
                            ticket.anyTime?.let {
                                time.text = EditTicketActivity.getTimeText(ticketDate, it)
                            }
                            // A ticket with no expiry shows a single day and hides the visit
                            // count; with an expiry it shows the range and the count.
                            if (ticket.expiryDate == null) {
                                date.text = SimpleDateFormat("EE, d MMM yyyy").format(ticket.date).capitalize()
                                countLayout.visibility = View.GONE
                            } else {
                                date.text = getDatePeriodString(ticketDate, ticket.expiryDate, true)
                                countLayout.visibility = View.VISIBLE
                                countLabel.text = getString(R.string.prompt_visit_count)
                            }
                        }
                    }
                }
                ticket.count?.let {
                    // A count of 0 means unlimited.
                    count.text = if (it != 0) it.toString() else getString(R.string.prompt_count_unlimited)
                }
                name.text = ticket.name
                ticket.description?.let {
                    description.text = ticket.description
                    descriptionLayout.visibility = View.VISIBLE
                } ?: run {
                    descriptionLayout.visibility = View.GONE
                }
                // typeId is likewise an ordinal index into TicketTypes.
                type.text = TicketTypes.values()[ticket.typeId].value
                price_prompt.text = getString(R.string.prompt_price_with_currency, ticket.currency)
                // When bargain is true, the formatted price is wrapped in a second string that
                // marks it as negotiable.
                var priceValue = PriceDialog.priceDoubleToString(ticket.price)
                ticket.bargain?.let {
                    if (it) {
                        priceValue = getString(R.string.value_price_with_bargain, priceValue)
                    }
                }
                price.text = priceValue
                // calcDiscount returning null hides the discount badge.
                EditTicketActivity.calcDiscount(ticket.buyPrice, ticket.price)?.let {
                    discount.visibility = View.VISIBLE
                    discount.text = getString(R.string.value_discount, it)
                } ?: run {
                    discount.visibility = View.GONE
                }
                // With no contacts, the register button is shown instead and opens AuthActivity
                // for a result.
                contact.isVisible = ticket.contacts != null
                register.isVisible = ticket.contacts == null
                ticket.contacts?.let {
                    contact.text = it
                } ?: run {
                    register.setOnClickListener {
                        startActivityForResult(Intent(this@ViewTicketActivity, AuthActivity::class.java), AUTH_REQUEST)
                    }
                }
                // Images come as one comma-separated string. Only the first two entries are
                // displayed. For "a.jpg,b.jpg" both views are filled; for three entries the size
                // check fails and the second view is hidden.
                val images = ticket.images?.split(",")
                images?.let {
                    imagesLayout.visibility = View.VISIBLE

                    GlideImageLoader(
                            imageView,
                            progressBar
                    ).load(it[0], null)
                    // Tapping an image opens the full list in ImageViewDialog, starting at that
                    // image's index.
                    imageView.setOnClickListener {
                        viewImage(images, 0)
                    }
                    if (images.size == 2) {
                        imageView2.visibility = View.VISIBLE
                        GlideImageLoader(
                                imageView2,
                                progressBar2
                        ).load(it[1], null)
                        imageView2.setOnClickListener {
                            viewImage(images, 1)
                        }
                    } else {
                        imageView2.visibility = View.GONE
                    }
                } ?: run {
                    imagesLayout.visibility = View.GONE
                }

                // Digital ticket type
                if (ticket.typeId == TicketTypes.DIGITAL.ordinal) {
                    // The warning icon lets the user reopen the dialog at any time.
                    warning.visibility = View.VISIBLE
                    warning.setOnClickListener {
                        showDigitalTicketWarning()
                    }
                    // The warning pops up by itself only for someone other than the ticket's
                    // owner, and only until the preference key exists. The key's value is never
                    // read. A signed-in user is required here because user!! throws on null.
                    if (ticketUserId != App.userRepository.user!!.id) {
                        if (!sharedPrefs.contains(PREF_KEY_DIGITAL_TICKET)) {
                            showDigitalTicketWarning()
                        }
                    }
                } else {
                    warning.visibility = View.GONE
                }
            }
        }

        // Any result hides the spinner. Success shows its message and closes the screen; an error
        // shows its message and stays.
        viewModel.deleteTicketResult.observe(this, Observer {
            spinner.visibility = View.GONE
            if (it is Result.Success) {
                Toast.makeText(this, it.data, Toast.LENGTH_LONG).show()
                finish()
            }
            else if (it is Result.Error) {
                Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
            }
        })

        // The ad is requested regardless of the setting; the observer below only toggles its
        // visibility and keeps the reward menu item in step.
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        App.adsManager.isAdsEnabled().observe(this) {
            if (it) adView.visibility = View.VISIBLE else adView.visibility = View.GONE
            prepareAdsMenu()
        }

    }

    /**
     * The dialog cannot be cancelled, so it closes only through the accept button, which writes
     * the key that stops it from popping up by itself.
     */
    private fun showDigitalTicketWarning() {
        AlertDialog.Builder(this)
                .setTitle(R.string.title_warning)
                .setMessage(R.string.text_digital_ticket)
                .setCancelable(false)
                .setPositiveButton(R.string.action_accept) { _, _ ->
                    sharedPrefs.edit().putBoolean(PREF_KEY_DIGITAL_TICKET, true).apply()
                }
                .create()
                .show()
    }

    private fun viewImage(images: List<String>, curItem: Int) {
        val imageViewDialog = ImageViewDialog.newInstance(images, curItem)
        imageViewDialog.show(supportFragmentManager, ImageViewDialog.TAG)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu reference is stored before inflation so prepareOptionsMenu and prepareAdsMenu
        // can reach it.
        this.menu = menu
        menuInflater.inflate(R.menu.activity_view_ticket_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        prepareOptionsMenu()
        prepareAdsMenu()
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Requires a signed-in user, since user!! throws on null, and a created menu, since menu!!
     * throws before onCreateOptionsMenu.
     */
    private fun prepareOptionsMenu() {
        val isOwner = ticketUserId == App.userRepository.user!!.id
        menu!!.findItem(R.id.action_edit)?.isVisible = isOwner
        menu!!.findItem(R.id.action_delete)?.isVisible = isOwner
    }

    /**
     * Safe to call before the menu exists, because the ads observer may fire first. A null ads
     * value counts as disabled.
     */
    private fun prepareAdsMenu() {
        menu?.let {
            it.findItem(R.id.action_reward)?.let {
                it.setVisible(App.adsManager.isAdsEnabled().value == true)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Goes through onBackPressed so that the MainActivity check there also applies to the
            // close icon.
            android.R.id.home -> onBackPressed()
            R.id.action_edit -> {
                val intent = Intent(this, EditTicketActivity::class.java)
                // The ticket id is passed under the key "id".
                intent.putExtra("id", ticketId)
                startActivityForResult(intent, EDIT_TICKET_REQUEST)
            }
            R.id.action_delete -> AlertDialog.Builder(this)
                    .setMessage(R.string.confirm_delete_ticket)
                    .setCancelable(true)
                    .setPositiveButton(R.string.action_yes) { _, _ ->
                        spinner.visibility = View.VISIBLE
                        viewModel.deleteTicket()
                    }
                    .setNegativeButton(R.string.action_no, null)
                    .create().show()
            R.id.action_reward -> RewardDialog(RewardType.REMOVE_ADS).show(supportFragmentManager, RewardDialog.TAG)
        }
        // The superclass result is returned even for items handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                EDIT_TICKET_REQUEST -> viewModel.loadTicketInfo()
                AUTH_REQUEST -> {
                    // After sign-in the ticket is refreshed and the owner-only menu items are
                    // re-evaluated for the new user.
                    viewModel.refreshTicket()
                    prepareOptionsMenu()
                }
            }
        }
    }

    override fun onBackPressed() {
        // When MainActivity is not marked as started, it is launched first so that leaving this
        // screen lands on the main screen.
        if (!MainActivity.started) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Cancelling the scope's job cancels every coroutine launched in this scope, so none
        // outlive the activity.
        coroutineContext[Job]!!.cancel()
        super.onDestroy()
    }

}
