/*
 * Tests the search list, the filter screen and the paging boundary callback against the fake
 * server. The search tests start the main activity, wait for rows and read their texts. The filter
 * tests open FilterActivity from the menu and play the category, country and date pickers. They
 * then check the JSON the screen saves under the "filter" preference, and the list main shows once
 * the result is handed back. The last test calls the boundary callback directly and counts rows in
 * the tickets table to follow its paging and its retry.
 */
package com.elvaria.biletam.ui.search

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elvaria.biletam.App
import com.elvaria.biletam.AppTestBase
import com.elvaria.biletam.MainActivity
import com.elvaria.biletam.R
import com.elvaria.biletam.api.Webservice
import com.elvaria.biletam.dagger.DataModule
import com.elvaria.biletam.data.AppDatabase
import com.elvaria.biletam.data.Ticket
import com.elvaria.biletam.data.TicketBoundaryCallback
import com.elvaria.biletam.data.TicketInfo
import com.elvaria.biletam.ui.category.CategoryActivity
import com.elvaria.biletam.ui.country.CountryActivity
import com.elvaria.biletam.ui.ticket.ViewTicketActivity
import com.elvaria.biletam.utils.Result
import com.elvaria.biletam.utils.clearTime
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import kotlinx.android.synthetic.main.activity_filter.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowDialog

class SearchTest : AppTestBase() {

    /** An event in three days, in category [category] and city [city]. */
    private fun ticket(id: Int, category: Int, city: Long, price: Double = 100.0, type: Int = 0) =
        Ticket(id, 1, category, city, null, 0, Date(System.currentTimeMillis() + 3 * 86_400_000L), null, true, 1,
            type, price, null, false, "Билет $id", null, "+79001234567")

    /**
     * Maps each row's name text to its view; positions with no bound view holder are skipped, so
     * only rows laid out are counted.
     */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount)
        .mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
        .associateBy { it.findViewById<TextView>(R.id.name).text.toString() }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the private mTint field of the filter icon's drawable state by reflection. The tests
     * expect white with no filter saved and the accent colour with one.
     */
    private fun filterTint(main: MainActivity): Int {
        val state = main.menu!!.findItem(R.id.action_filter).icon!!.constantState!!
        return (state.javaClass.getDeclaredField("mTint").apply { isAccessible = true }.get(state) as ColorStateList).defaultColor
    }

    /**
     * Clicks the filter menu item and builds FilterActivity from the intent started for result.
     * The request is returned so its code can route the result back later.
     */
    private fun openFilter(main: MainActivity): Pair<IntentForResult, FilterActivity> {
        shadowOf(main).clickMenuItem(R.id.action_filter)
        val request = shadowOf(main).nextStartedActivityForResult
        return request to Robolectric.buildActivity(FilterActivity::class.java, request.intent).setup().get()
    }

    /** Done on the filter screen; its result goes back to [main] when given. Returns the saved JSON. */
    @Suppress("DEPRECATION")
    private fun done(filter: FilterActivity, main: MainActivity? = null, request: IntentForResult? = null): String {
        // Clicking done must finish the screen; the result is passed to main by hand with the
        // original request code, since nothing else delivers it here.
        shadowOf(filter).clickMenuItem(R.id.action_done)
        assertTrue(filter.isFinishing)
        main?.let { shadowOf(it).callOnActivityResult(request!!.requestCode, shadowOf(filter).resultCode, shadowOf(filter).resultIntent) }
        // Returns the stored filter JSON, or an empty string when none was saved.
        return filter.sharedPrefs.getString("filter", "")!!
    }

    /** Taps [field] and plays the picker it opens ([picker]), which answers with [ids]. */
    @Suppress("DEPRECATION")
    private fun pick(filter: FilterActivity, field: View, picker: Class<*>, ids: String) {
        field.performClick()
        val request = shadowOf(filter).nextStartedActivityForResult
        assertEquals(picker.name, request.intent.component!!.className)
        // Answers as the picker would: RESULT_OK with the chosen ids as one comma-separated "ids"
        // string.
        shadowOf(filter).callOnActivityResult(request.requestCode, Activity.RESULT_OK, Intent().putExtra("ids", ids))
    }

    /**
     * With no year the dialog is confirmed at its first date, which the filter test expects to be
     * today.
     */
    private fun pickDate(field: View, year: Int? = null, month: Int = 0, day: Int = 1) {
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        year?.let { dialog.updateDate(it, month, day) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the dialog to close, so the field has taken the date before the test goes on.
        idleUntil { !dialog.isShowing }
    }

    @Test
    fun searchShowsApiTicketsRefreshesAndOpensTheTappedOne() {
        api.tickets[1] = ticket(1, 7, 1)
        api.tickets[2] = ticket(2, 11, 26)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.recycler)
        // Waits until both tickets are bound as rows; the checks below read their category, city
        // and price texts.
        idleUntil { rows(list).keys == setOf("Билет 1", "Билет 2") }
        // through unionQuery: category (or its other name), city, currency
        assertEquals(listOf("Рок", "Москва", "100 руб.", "Другие концерты", "London", "100 £"),
            listOf("Билет 1", "Билет 2").flatMap { name ->
                listOf(R.id.categories, R.id.city, R.id.price).map { rows(list).getValue(name).findViewById<TextView>(it).text.toString() }
            })
        assertEquals(View.GONE, main.findViewById<View>(R.id.no_results_text).visibility)
        // White means no filter is saved yet.
        assertEquals(Color.WHITE, filterTint(main))

        // a promo with no expiry shows no date, also in a row that showed another ticket's
        api.tickets[3] = ticket(3, 8, 1).copy(groupId = 1, expiryDate = null)
        // pullToRefresh returns the swipe layout, and the wait covers both the third row and the
        // end of the refresh.
        val swipe = pullToRefresh(main)
        idleUntil { rows(list).size == 3 && !swipe.isRefreshing }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A single holder is created and rebound in both orders. Ticket 3's date must be empty
        // even right after the holder showed ticket 1's, and ticket 1's must be set right after
        // ticket 3's.
        val row = adapter.createViewHolder(list, adapter.getItemViewType(0))
        for (order in listOf(0..2, 2 downTo 0)) {
            val dates = order.associate { adapter.bindViewHolder(row, it); row.itemView.run { text(R.id.name) to text(R.id.date) } }
            assertEquals("", dates["Билет 3"])
            assertTrue(dates.getValue("Билет 1").isNotEmpty())
        }

        rows(list).getValue("Билет 3").performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ViewTicketActivity::class.java.name, opened.component!!.className)
        // The started intent carries the tapped ticket's id, 3.
        assertEquals(3, opened.getIntExtra(ViewTicketActivity.REQUEST_EXTRA_TICKET_ID, 0))
    }

    @Test
    fun filterIsSavedAndTheSearchRerunsWithIt() {
        // Ticket 1 is free (price 0) in category 7 and city 1; ticket 2 costs 100 in category 12
        // and city 2; both are type 1.
        api.tickets[1] = ticket(1, 7, 1, price = 0.0, type = 1)
        api.tickets[2] = ticket(2, 12, 2, type = 1)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.recycler)
        idleUntil { rows(list).size == 2 }

        val (request, filter) = openFilter(main)
        // Picking category "1" must leave only ticket 1 in the list after the search reruns.
        pick(filter, filter.categoryEditText, CategoryActivity::class.java, "1")
        pick(filter, filter.cityEditText, CountryActivity::class.java, "1,2")
        pickDate(filter.dateFromEditText)
        // The type dialog's item at position 1 shows in the field as "Электронный" and is saved as
        // type_id 1.
        filter.typeEditText.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        filter.freeSwitch.performClick()
        idleUntil { filter.categoryEditText.text.toString() == "Концерты" && filter.cityEditText.text.toString() == "Москва/Санкт-Петербург" }
        assertEquals("Электронный", filter.typeEditText.text.toString())
        // The expected date_from is today's midnight, serialized with the screen's own Gson, so
        // the comparison does not hang on a date format.
        val today = filter.gson.toJson(Calendar.getInstance().clearTime().time)
        // Only the fields that were set appear in the JSON; done also hands the result to main,
        // which reruns the search.
        assertEquals("""{"category_ids":"1","city_ids":"1,2","date_from":$today,"type_id":1,"free":true}""",
            done(filter, main, request))
        // With no city saved before, saving cities "1,2" stores 1 as the default city; the third
        // test shows an already saved city is kept instead.
        assertEquals(1L, filter.sharedPrefs.getLong("city", 0))
        // the category filter takes in its sub-categories
        idleUntil { rows(list).keys == setOf("Билет 1") }
        // The accent tint marks that a filter is now active.
        assertEquals(ContextCompat.getColor(main, R.color.colorAccent), filterTint(main))

        // Reopening must fill every field back from the saved filter.
        val (again, form) = openFilter(main)
        idleUntil { form.categoryEditText.text.toString() == "Концерты" && form.cityEditText.text.toString() == "Москва/Санкт-Петербург" }
        assertEquals("Электронный", form.typeEditText.text.toString())
        assertTrue(form.freeSwitch.isChecked && form.dateFromEditText.text!!.isNotEmpty())
        // Taps the end icon of the category and city input layouts before the clear-filter menu
        // item empties everything.
        listOf(form.categoryInputLayout, form.cityInputLayout).forEach {
            it.findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        }
        shadowOf(form).clickMenuItem(R.id.action_clear_filter)
        // Clearing empties all five text fields and unchecks the free switch.
        assertEquals(List(5) { "" }, listOf(form.categoryEditText, form.cityEditText, form.dateFromEditText,
            form.dateToEditText, form.typeEditText).map { it.text.toString() })
        assertFalse(form.freeSwitch.isChecked)
        form.discountSwitch.performClick()
        // Only the discount switch is on, so the saved JSON holds just that key.
        assertEquals("""{"discount":true}""", done(form, main, again))
        // Neither ticket matches the discount filter, so the list is empty and the no-results text
        // shows.
        idleUntil { list.adapter!!.itemCount == 0 && main.findViewById<View>(R.id.no_results_text).visibility == View.VISIBLE }
    }

    @Test
    fun filterKeepsTheSavedDefaultCityAndAnEmptyPickerAnswerClearsItsField() {
        // Built without an intent from main, so done is called without main and no result is
        // passed anywhere.
        val filter = Robolectric.buildActivity(FilterActivity::class.java).setup().get()
        // A default city of 7 is saved before any city is picked.
        filter.sharedPrefs.edit().putLong("city", 7).apply()
        pick(filter, filter.cityEditText, CountryActivity::class.java, "3,4")
        pick(filter, filter.categoryEditText, CategoryActivity::class.java, "2")
        idleUntil { filter.cityEditText.text.toString() == "Новосибирск/Екатеринбург" && filter.categoryEditText.text.toString() == "Театр" }
        // An empty "ids" answer clears the category field, and category_ids is left out of the
        // JSON.
        pick(filter, filter.categoryEditText, CategoryActivity::class.java, "")
        assertEquals("", filter.categoryEditText.text.toString())
        // Calendar months count from 0, so this is 15 January 2030.
        pickDate(filter.dateToEditText, 2030, 0, 15)
        val to = filter.gson.toJson(GregorianCalendar(2030, 0, 15).time)
        assertEquals("""{"city_ids":"3,4","date_to":$to}""", done(filter))
        // The saved default city stays 7 even though cities "3,4" were picked.
        assertEquals(7L, filter.sharedPrefs.getLong("city", 0))
    }

    @Test
    fun boundaryCallbackCountsTheFirstPageStopsAfterAShortOneAndRetriesAFailedOne() {
        (1..55).forEach { api.tickets[it] = ticket(it, 7, 1) }
        val db = AppDatabase.getDatabase(App.context)
        // Counts the rows in the tickets table straight through SQL, so the check does not depend
        // on the DAO.
        fun stored() = db.openHelper.readableDatabase.query("select count(*) from tickets").use { it.moveToFirst(); it.getInt(0) }
        // The callback gets a Webservice built with the app's auth interceptor and Gson, the app's
        // ticket DAO, its own coroutine scope and an empty map.
        val callback = TicketBoundaryCallback(Webservice.create(App.appComponent.authInterceptor(), DataModule().provideGson()),
            db.ticketDao(), CoroutineScope(Job()), emptyMap())
        // The same item is passed on every end-of-list call, so the page asked for next comes from
        // the callback's own state.
        val last = TicketInfo(1, 1, "Рок", null, "Москва", null, 0, null, null, null, null, 0, 1.0, null, null, "руб.", "", null, null)

        // With 55 tickets on the server, the first page stores 50, and the Success result carries
        // that count.
        callback.onZeroItemsLoaded()
        idleUntil { callback.networkResult.value != null }
        assertEquals(50, (callback.networkResult.value as Result.Success).data)
        assertEquals(50, stored())

        // the server drops the session: page 2 fails and stays the next page
        api.sessions.clear()
        // With the sessions cleared, the request for page 2 fails with an Error result.
        callback.onItemAtEndLoaded(last)
        idleUntil { callback.networkResult.value is Result.Error }
        // The retry asks for page 2 again and stores the remaining 5, which makes 55 in all.
        callback.onItemAtEndLoaded(last)
        idleUntil { stored() == 55 }

        // page 2 was short: no more requests
        settle()
        // A new server ticket must not be fetched: page 2 held 5 tickets, fewer than the 50 of a
        // full page, so the callback asks for no more pages.
        api.tickets[0] = ticket(0, 7, 1)
        callback.onItemAtEndLoaded(last)
        settle()
        assertEquals(55, stored())
    }
}
