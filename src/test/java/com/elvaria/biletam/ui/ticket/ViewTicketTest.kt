/*
 * Opens the ticket view and the image loaders under Robolectric, and checks the pure helpers that
 * format dates, prices, discounts and times. The top-level functions are shared with
 * EditTicketTest. date() and jpeg() build test data, showsRed() and text() read views back, and
 * signIn() makes user 7 known both to the api maps and to App.userRepository. view() stores a
 * ticket in api.tickets before opening ViewTicketActivity with the ticket id and owner id. Whether
 * a user is signed in, and whether that user owns the ticket, decides which contacts, menu items
 * and dialogs appear.
 */
package com.elvaria.biletam.ui.ticket

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import com.elvaria.biletam.App
import com.elvaria.biletam.AppTestBase
import com.elvaria.biletam.R
import com.elvaria.biletam.api.ImageDownloader
import com.elvaria.biletam.data.Ticket
import com.elvaria.biletam.data.User
import com.elvaria.biletam.glide.GlideImageLoader
import com.elvaria.biletam.ui.auth.AuthActivity
import com.elvaria.biletam.ui.ticket.EditTicketActivity.Companion.calcDiscount
import com.elvaria.biletam.ui.ticket.ViewTicketActivity.Companion.getDatePeriodString
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Calendar
import java.util.Date
import javax.imageio.ImageIO
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Calendar months count from 0, hence m - 1; clear() first zeroes seconds and milliseconds, so
 * equal arguments give equal Dates, which the Ticket comparisons need.
 */
fun date(y: Int, m: Int, d: Int, h: Int = 0, min: Int = 0): Date =
    Calendar.getInstance().apply { clear(); set(y, m - 1, d, h, min) }.time

/** A JPEG of one colour, as a camera or the server would hold it. */
fun jpeg(w: Int, h: Int, rgb: Int = 0xFF0000): ByteArray = ByteArrayOutputStream().also {
    // Every pixel gets the same colour, so any point sampled after JPEG encoding and scaling stays
    // near rgb; the default is pure red.
    ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).apply { for (x in 0 until w) for (y in 0 until h) setRGB(x, y, rgb) }, "jpg", it)
}.toByteArray()

/**
 * Samples the centre pixel, and the loose bounds (red above 200, green below 60) absorb JPEG and
 * scaling drift; a missing or non-bitmap drawable gives null, which == true turns into false.
 */
fun ImageView.showsRed() = (drawable as? BitmapDrawable)?.bitmap?.let {
    val p = it.getPixel(it.width / 2, it.height / 2)
    Color.red(p) > 200 && Color.green(p) < 60
} == true

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Opens the ticket's view as a list does, once the API replacement holds the ticket. */
fun AppTestBase.view(ticket: Ticket): ViewTicketActivity {
    // The ticket is stored first because the view loads it by id, and the owner's id goes along
    // with it.
    api.tickets[ticket.id!!] = ticket
    val intent = Intent(App.context, ViewTicketActivity::class.java)
        .putExtra(ViewTicketActivity.REQUEST_EXTRA_TICKET_ID, ticket.id)
        .putExtra(ViewTicketActivity.REQUEST_EXTRA_TICKET_USER_ID, ticket.userId)
    // Returns only once the name is shown and the options menu exists, since tests read a.menu
    // directly.
    return Robolectric.buildActivity(ViewTicketActivity::class.java, intent).setup().get()
        .also { a -> idleUntil { a.text(R.id.name) == ticket.name && a.menu != null } }
}

/** A signed-in user that the API replacement knows. */
fun AppTestBase.signIn() = User(7, 0, "Иван", "ivan@example.com", null).also { api.users[7] = it; App.userRepository.save(it) }

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewTicketTest : AppTestBase() {

    /**
     * Owned by someone other than user 7, and the owner test copies it with userId = 7; its dates,
     * count, type, prices and bargain flag match the ticket saved in EditTicketTest, so both tests
     * expect the same texts.
     */
    private val event = Ticket(
        1, 9, 7, 1, "a.jpg,b.jpg", TicketGroup.EVENT.ordinal, date(2025, 7, 2, 19, 30), date(2025, 7, 9), false, 3,
        TicketTypes.DIGITAL.ordinal, 700.0, 1000.0, true, "Рок-фестиваль", "Три дня", null
    )

    @Test
    fun viewShowsEventWithPhotosWarningOnceAndGuestMenu() {
        // One landscape and one portrait image, both red.
        api.images["a.jpg"] = jpeg(64, 48)
        api.images["b.jpg"] = jpeg(48, 64)
        val a = view(event)
        // Category 7 and city 1 read back as Рок and Москва, and the discount comes from 700
        // against 1000.
        assertEquals(listOf("Рок", "Москва", "Дата", "со 2 по 9 Jul 2025", "19:30", "Количество посещений", "3",
            "Электронный", "Цена, руб.", "700.00, торг", "Скидка 30%", "Три дня"),
            listOf(R.id.categories, R.id.city, R.id.dateLabel, R.id.date, R.id.time, R.id.countLabel, R.id.count,
                R.id.type, R.id.price_prompt, R.id.price, R.id.discount, R.id.description).map { a.text(it) })
        assertTrue(a.findViewById<TextView>(R.id.discount).isVisible)
        // no contacts for a guest: the register button instead, which opens the sign-in
        assertFalse(a.findViewById<TextView>(R.id.contact).isVisible)
        a.findViewById<TextView>(R.id.register).performClick()
        assertEquals(AuthActivity::class.java.name, shadowOf(a).nextStartedActivityForResult.intent.component!!.className)
        // someone else's digital ticket: the warning pops up by itself
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(a.getString(R.string.text_digital_ticket), warning.findViewById<TextView>(android.R.id.message)!!.text.toString())
        warning.getButton(BUTTON_POSITIVE).performClick()
        // both photos load, and a tap on the second opens the pager at it
        val photos = listOf(a.findViewById<ImageView>(R.id.imageView), a.findViewById(R.id.imageView2))
        idleUntil { photos.all { it.showsRed() } }
        assertFalse(a.findViewById<ProgressBar>(R.id.progressBar2).isVisible)
        // A tap on the second photo opens the pager at index 1, over both names in ticket order.
        photos[1].performClick()
        idleUntil { a.supportFragmentManager.findFragmentByTag("ImageViewDialog")?.view != null }
        val pager = a.supportFragmentManager.findFragmentByTag("ImageViewDialog")!!.requireView().findViewById<ViewPager2>(R.id.pager)
        assertEquals(1, pager.currentItem)
        assertEquals(listOf("a.jpg", "b.jpg"), (pager.adapter as ImageViewAdapter).images)
        // not the owner: no edit or delete; the reward item and the banner while ads are on
        assertEquals(listOf(false, false, true), listOf(R.id.action_edit, R.id.action_delete, R.id.action_reward).map { a.menu!!.findItem(it).isVisible })
        assertTrue(a.findViewById<android.view.View>(R.id.adView).isVisible)
        // the warning, once accepted, does not pop up again
        val shown = ShadowDialog.getShownDialogs().size
        view(event)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun ownerDeletesTicketAfterConfirming() {
        signIn()
        // The owner's copy drops the images and adds contacts, which only the owner sees here.
        val a = view(event.copy(userId = 7, images = null, contacts = "+7 900 000-00-00"))
        assertEquals("+7 900 000-00-00", a.text(R.id.contact))
        assertTrue(a.menu!!.findItem(R.id.action_edit).isVisible)
        shadowOf(a).clickMenuItem(R.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        // The delete runs after the positive button, and the screen finishes once it is done.
        idleUntil { a.isFinishing }
        assertEquals("Билет удалён", ShadowToast.getTextOfLatestToast())
        assertTrue(api.tickets.isEmpty())
    }

    @Test
    fun imagesLoadByFileNameWithProgress() {
        api.images["p.jpg"] = jpeg(80, 60)
        // A bare Activity hosts the views, so the loaders run without any ticket screen.
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Four image and progress pairs: 0 and 1 for GlideImageLoader, 2 and 3 for
        // ImageDownloader.
        val views = List(4) { ImageView(a) to ProgressBar(a, null, android.R.attr.progressBarStyleHorizontal) }
        a.setContentView(LinearLayout(a).apply { views.forEach { (i, p) -> addView(i, 60, 60); addView(p) } })
        // Glide by file name; an unknown name ends in the error picture
        GlideImageLoader(views[0].first, views[0].second).load("p.jpg", null)
        GlideImageLoader(views[1].first, views[1].second).load("missing.jpg", null)
        // The bar shows as soon as loading starts and hides when each load ends, whether it
        // succeeds or fails.
        assertTrue(views[0].second.isVisible)
        idleUntil { views.take(2).none { it.second.isVisible } }
        assertTrue(views[0].first.showsRed())
        // The error picture is compared by bitmap content, since each call yields a separate
        // drawable.
        val error = a.getDrawable(android.R.drawable.ic_menu_report_image) as BitmapDrawable
        assertTrue((views[1].first.drawable as BitmapDrawable).bitmap.sameAs(error.bitmap))
        // the downloader reports its progress; a failure shows the server's message
        ImageDownloader(views[2].first, true, views[2].second, "p.jpg", MainScope()).run()
        idleUntil { views[2].first.drawable != null }
        // A finished download leaves the bar at 100.
        assertEquals(100, views[2].second.progress)
        assertTrue(views[2].first.showsRed())
        ImageDownloader(views[3].first, false, views[3].second, "missing.jpg", MainScope()).run()
        idleUntil { views[3].first.drawable != null }
        assertFalse(views[3].second.isVisible)
        // An unknown name hides the bar and shows the server's not-found message as a toast.
        assertEquals("Изображение не найдено", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun datePeriodTexts() {
        // "со" only before day 2; one month names its month once; other months and years name theirs
        assertEquals("со 2 по 9 Jul", getDatePeriodString(date(2025, 7, 2), date(2025, 7, 9), false))
        assertEquals("с 12 по 19 Jul 2025", getDatePeriodString(date(2025, 7, 12), date(2025, 7, 19), true))
        assertEquals("с 28 Jun по 3 Jul 2025", getDatePeriodString(date(2025, 6, 28), date(2025, 7, 3), true))
        assertEquals("со 2 Jun по 3 Jul", getDatePeriodString(date(2025, 6, 2), date(2025, 7, 3), false))
        assertEquals("с 28 Dec 2024 по 3 Jan 2025", getDatePeriodString(date(2024, 12, 28), date(2025, 1, 3), true))
    }

    @Test
    fun priceAndDiscountTexts() {
        // -1.0 means an exchange, 0.0 free, and any other price shows two decimals.
        assertEquals(listOf("Обмен", "Бесплатно", "1500.50"), listOf(-1.0, 0.0, 1500.5).map { PriceDialog.priceDoubleToString(it) })
        // 700 against 1000 gives 30, 1000 against 1500 gives 33 from 33.3, and price 0 gives 100.
        assertEquals(30, calcDiscount(1000.0, 700.0))
        assertEquals(33, calcDiscount(1500.0, 1000.0))
        assertEquals(100, calcDiscount(1000.0, 0.0))
        // none without a buy price, for a swap, or when the price is not lower
        for ((buy, price) in listOf(null to 700.0, 1000.0 to -1.0, 1000.0 to 1000.0, 1000.0 to 1200.0, 0.0 to 0.0))
            assertNull(calcDiscount(buy, price))
        // true gives the any-time text whatever the date; false prints hours and minutes with two
        // digits each, so 9:05 becomes "09:05".
        assertEquals(listOf("В любое время", "09:05"), listOf(true, false).map { EditTicketActivity.getTimeText(date(2025, 7, 2, 9, 5), it) })
    }
}
