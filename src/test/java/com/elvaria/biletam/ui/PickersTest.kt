/*
 * Walks the category and city pickers as a user would, with one activity per level. Each test
 * opens a screen, waits for its rows, taps them and carries results back up the stack by hand with
 * next and answer, because Robolectric starts no activity by itself. Results travel as an "ids"
 * extra of comma-joined ids. In the single-mode tests a tap on a leaf ends the chain at once; in
 * the others, checks build up until action_done. Category boxes are TriStateCheckBox with CHECKED,
 * UNKNOWN for partly checked and UNCHECKED, while city boxes are plain CheckBox.
 */
package com.elvaria.biletam.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvaria.biletam.App
import com.elvaria.biletam.AppTestBase
import com.elvaria.biletam.R
import com.elvaria.biletam.ui.category.CategoryActivity
import com.elvaria.biletam.ui.category.TriStateCheckBox
import com.elvaria.biletam.ui.category.TriStateCheckBox.Companion.CHECKED
import com.elvaria.biletam.ui.category.TriStateCheckBox.Companion.UNCHECKED
import com.elvaria.biletam.ui.category.TriStateCheckBox.Companion.UNKNOWN
import com.elvaria.biletam.ui.city.CityActivity
import com.elvaria.biletam.ui.country.CountryActivity
import com.elvaria.biletam.ui.search.FilterActivity
import kotlinx.android.synthetic.main.activity_filter.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowToast

class PickersTest : AppTestBase() {

    /**
     * setup runs the activity through create, start and resume, so the screen is live before any
     * taps.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(App.context, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** The screen that [from] started last, opened as Android would. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): Pair<IntentForResult, T> {
        // Takes the recorded start-for-result off from's shadow. The class check catches a tap
        // that opened the wrong screen.
        val request = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, request.intent.component!!.className)
        // The child is opened with the very intent the parent built, extras included.
        return request to open(cls, request.intent)
    }

    /** Hands [child]'s result back to [parent]. */
    @Suppress("DEPRECATION")
    private fun answer(parent: Activity, request: IntentForResult, child: Activity) {
        // Only a finished child has set its result; this fails if the tap did not end the screen.
        assertTrue(child.isFinishing)
        // Delivers the child's result code and intent to the parent's onActivityResult under the
        // request's code.
        shadowOf(parent).callOnActivityResult(request.requestCode, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /**
     * Only rows with a laid-out view holder appear, so rows out of view are missing. When two rows
     * share a name, associateBy keeps the later one.
     */
    private fun rows(activity: Activity): Map<String, View> = activity.findViewById<RecyclerView>(R.id.recycler).let { list ->
        (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .associateBy { it.findViewById<TextView>(R.id.textView).text.toString() }
    }

    /**
     * getValue throws NoSuchElementException when the name isn't among the laid-out rows.
     */
    private fun row(activity: Activity, name: String): View = rows(activity).getValue(name)

    /**
     * Settles first, so box states changed by a click or a returned result are shown.
     */
    private fun boxes(activity: Activity, vararg names: String): List<Int> {
        settle()
        return names.map { row(activity, it).findViewById<TriStateCheckBox>(R.id.checkBox).state }
    }

    private fun checkedCities(activity: Activity) =
        rows(activity).filterValues { it.findViewById<CheckBox>(R.id.checkBox).isChecked }.keys

    /**
     * Reads the "ids" extra that the screen set as its result, e.g. "16".
     */
    private fun replyIds(activity: Activity) = shadowOf(activity).resultIntent.getStringExtra("ids")

    @Test
    fun categoryPickerSingleModeReturnsTappedLeafThroughItsParent() {
        val root = open(CategoryActivity::class.java)
        idleUntil { "Спорт" in rows(root) }
        // In single mode a tap on a parent opens its level as a child screen titled with the
        // parent's name.
        row(root, "Спорт").performClick()
        val (request, sport) = next(root, CategoryActivity::class.java)
        idleUntil { "Футбол" in rows(sport) && sport.title == "Спорт" }
        // A tap on a leaf finishes the child with that leaf's id.
        row(sport, "Футбол").performClick()
        answer(root, request, sport)
        // The root answers the child's result by finishing with the same ids, so one tap ends the
        // whole chain.
        assertTrue(root.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(root).resultCode)
        assertEquals("16", replyIds(root))
    }

    @Test
    fun categoryPickerMultiModeReturnsCheckedIdsToTheFilter() {
        val filter = open(FilterActivity::class.java)
        filter.categoryEditText.performClick()
        val (request, root) = next(filter, CategoryActivity::class.java)
        idleUntil { "Кино" in rows(root) }
        // A tap on the box checks Кино in place, while a tap on the row of Концерты opens its
        // level.
        row(root, "Кино").findViewById<View>(R.id.checkBox).performClick()
        row(root, "Концерты").performClick()
        val (subRequest, concerts) = next(root, CategoryActivity::class.java)
        idleUntil { "Рок" in rows(concerts) }
        // In this mode a row tap checks the row rather than returning.
        row(concerts, "Рок").performClick()
        row(concerts, "Джаз").performClick()
        shadowOf(concerts).clickMenuItem(R.id.action_done)
        answer(root, subRequest, concerts)
        // Two picks below Концерты leave it partly checked, which shows as UNKNOWN.
        assertEquals(listOf(CHECKED, UNKNOWN, UNCHECKED), boxes(root, "Кино", "Концерты", "Театр"))
        shadowOf(root).clickMenuItem(R.id.action_done)
        // Three ids come back: Кино's and the two picks below Концерты. The picks stand for
        // themselves because their level isn't whole.
        assertEquals("4,10,7", replyIds(root))
        answer(filter, request, root)
        // The filter turns the ids into names joined by ", "; the set comparison ignores their
        // order.
        idleUntil { filter.categoryEditText.text.toString().split(", ").toSet() == setOf("Кино", "Рок", "Джаз") }
    }

    @Test
    fun categoryTriStateAndParentStandsForItsWholeLevel() {
        // The ids "7,13" preselect one entry below Концерты and one below Театр, so each parent
        // shows UNKNOWN.
        val root = open(CategoryActivity::class.java, Intent(App.context, CategoryActivity::class.java).putExtra("ids", "7,13"))
        idleUntil { "Концерты" in rows(root) }
        // A selection below a parent shows it partly checked
        assertEquals(listOf(UNKNOWN, UNKNOWN, UNCHECKED), boxes(root, "Концерты", "Театр", "Кино"))
        // clear_all is visible because something is selected; further down it hides once nothing
        // is.
        assertTrue(root.menu!!.findItem(R.id.action_clear_all).isVisible)

        // its level opens with that selection; all of a level checked comes back as the parent
        row(root, "Концерты").performClick()
        // Declared with var so that the let further down can reassign both, since a destructuring
        // can't assign existing variables.
        var (request, concerts) = next(root, CategoryActivity::class.java)
        idleUntil { "Рок" in rows(concerts) }
        // The child level opens with the passed selection already checked.
        assertEquals(listOf(CHECKED, UNCHECKED), boxes(concerts, "Рок", "Джаз"))
        shadowOf(concerts).clickMenuItem(R.id.action_select_all)
        shadowOf(concerts).clickMenuItem(R.id.action_done)
        // A whole level comes back as its parent's single id, "1", rather than its children's ids.
        assertEquals("1", replyIds(concerts))
        answer(root, request, concerts)
        assertEquals(listOf(CHECKED), boxes(root, "Концерты"))

        // a checked parent opens its level all checked; clearing it all unchecks the parent
        row(root, "Концерты").performClick()
        next(root, CategoryActivity::class.java).let { request = it.first; concerts = it.second }
        // The five children of Концерты, read in one call to boxes.
        val all = arrayOf("Джаз", "Другое", "Классика", "Поп", "Рок")
        idleUntil { "Рок" in rows(concerts) }
        assertEquals(List(5) { CHECKED }, boxes(concerts, *all))
        shadowOf(concerts).clickMenuItem(R.id.action_clear_all)
        assertEquals(List(5) { UNCHECKED }, boxes(concerts, *all))
        assertFalse(concerts.menu!!.findItem(R.id.action_clear_all).isVisible)
        shadowOf(concerts).clickMenuItem(R.id.action_done)
        answer(root, request, concerts)
        assertEquals(listOf(UNCHECKED), boxes(root, "Концерты"))

        // a partly checked parent's box checks it whole
        row(root, "Театр").findViewById<View>(R.id.checkBox).performClick()
        // A tap on an UNKNOWN box goes to CHECKED, not to UNCHECKED.
        assertEquals(listOf(CHECKED), boxes(root, "Театр"))
        shadowOf(root).clickMenuItem(R.id.action_done)
        // Only "2" comes back: Театр's preselected child is folded into the checked parent, and
        // Концерты is off.
        assertEquals("2", replyIds(root))
    }

    @Test
    fun selectAllAtTheTopLevelStandsForEveryCategory() {
        val filter = open(FilterActivity::class.java)
        filter.categoryEditText.performClick()
        val (request, root) = next(filter, CategoryActivity::class.java)
        idleUntil { "Кино" in rows(root) }
        shadowOf(root).clickMenuItem(R.id.action_select_all)
        shadowOf(root).clickMenuItem(R.id.action_done)
        // "0" stands for every category, and the filter shows it as "Все".
        assertEquals("0", replyIds(root))
        answer(filter, request, root)
        idleUntil { filter.categoryEditText.text.toString() == "Все" }
    }

    @Test
    fun cityPickerMultiModeFromTheFilterTakesFiveCities() {
        val filter = open(FilterActivity::class.java)
        filter.cityEditText.performClick()
        val (request, countries) = next(filter, CountryActivity::class.java)
        idleUntil { "Россия" in rows(countries) }
        row(countries, "Россия").performClick()
        val (cityRequest, cities) = next(countries, CityActivity::class.java)
        val search = cities.findViewById<SearchView>(R.id.search)
        // Typing filters the list without submitting, leaving the two matches as the only rows.
        search.setQuery("бург", false)
        idleUntil { rows(cities).keys == setOf("Екатеринбург", "Санкт-Петербург") }
        // Checks both matches; they stay checked after the query is cleared.
        rows(cities).values.forEach { it.performClick() }
        search.setQuery("", false)
        idleUntil { "Новосибирск" in rows(cities) }
        listOf("Москва", "Казань", "Нижний Новгород").forEach { row(cities, it).performClick() }
        // a sixth is refused
        row(cities, "Новосибирск").findViewById<View>(R.id.checkBox).performClick()
        // The sixth tap, on the box rather than the row, brings the limit toast, and the box stays
        // unchecked.
        assertEquals(cities.getString(R.string.msg_selected_cities_limit, 5), ShadowToast.getTextOfLatestToast())
        // The expected set leaves out Санкт-Петербург, which still comes back in the filter at the
        // end. checkedCities sees laid-out rows only.
        idleUntil { checkedCities(cities) == setOf("Екатеринбург", "Москва", "Казань", "Нижний Новгород") }
        // a tap on a checked city frees its place
        row(cities, "Нижний Новгород").performClick()
        // With one place freed, this fifth check is accepted.
        row(cities, "Новосибирск").performClick()
        idleUntil { checkedCities(cities) == setOf("Екатеринбург", "Москва", "Казань", "Новосибирск") }
        shadowOf(cities).clickMenuItem(R.id.action_done)
        answer(countries, cityRequest, cities)
        // The countries screen returns the city screen's five ids as its own result.
        assertEquals("4,2,1,5,3", replyIds(countries))
        answer(filter, request, countries)
        // The filter shows city names joined by "/".
        idleUntil { filter.cityEditText.text.toString().split("/").toSet() ==
            setOf("Екатеринбург", "Санкт-Петербург", "Москва", "Казань", "Новосибирск") }
    }

    @Test
    fun cityPickerSingleModeReturnsTappedCityThroughCountries() {
        val countries = open(CountryActivity::class.java)
        idleUntil { "Франция" in rows(countries) }
        row(countries, "Франция").performClick()
        val (request, cities) = next(countries, CityActivity::class.java)
        // the listed big cities first, then the rest by name
        idleUntil { rows(cities).keys.toList() == listOf("Paris", "Nice") }
        // Single mode hides the city boxes.
        assertEquals(View.GONE, row(cities, "Paris").findViewById<View>(R.id.checkBox).visibility)
        row(cities, "Paris").performClick()
        answer(countries, request, cities)
        // A tap on a city ends both screens, and the countries screen finishes with the city's id,
        // "28".
        assertTrue(countries.isFinishing)
        assertEquals("28", replyIds(countries))
    }
}
