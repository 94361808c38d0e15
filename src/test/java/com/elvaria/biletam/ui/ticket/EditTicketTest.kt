/*
 * Drives the ticket form under Robolectric the way a user would, and checks what reaches the api
 * maps and what the ticket view shows afterwards. The form is filled by tapping fields and
 * answering the dialogs and pickers they open, and by handing back results from the category,
 * city, camera and gallery screens. The private helpers share one pattern: a tap or click, then
 * idle() on the main looper, so that dialog answers and posted work run before the next step.
 * Dialog fragments are found by their TAG in supportFragmentManager, while plain pickers are read
 * from ShadowDialog.getLatestDialog(), so each helper must run right after the tap that opened its
 * dialog. Saving and loading run asynchronously, so the tests wait with idleUntil instead of
 * asserting at once.
 */
package com.elvaria.biletam.ui.ticket

import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.media.ExifInterface
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.elvaria.biletam.App
import com.elvaria.biletam.AppTestBase
import com.elvaria.biletam.MainActivity
import com.elvaria.biletam.R
import com.elvaria.biletam.dagger.PREFS_FILE
import com.elvaria.biletam.data.Ticket
import com.elvaria.biletam.ui.category.CategoryActivity
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import java.io.ByteArrayInputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditTicketTest : AppTestBase() {

    /**
     * Every form field is a TextInputLayout, so callers pass layout ids, and the EditText is
     * reached through editText.
     */
    private fun EditTicketActivity.field(id: Int) = findViewById<TextInputLayout>(id)

    private fun EditTicketActivity.type(id: Int, text: String) = field(id).editText!!.setText(text)

    /** Taps a field and returns the AlertDialog it opened (a dialog fragment's when [tag] is given). */
    private fun EditTicketActivity.tap(id: Int, tag: String? = null): AlertDialog? {
        field(id).editText!!.performClick()
        idle()
        // With no tag the opened dialog is not a fragment, so null comes back and the caller reads
        // it from ShadowDialog instead; a wrong tag fails on the cast.
        return tag?.let { (supportFragmentManager.findFragmentByTag(it) as DialogFragment).dialog as AlertDialog }
    }

    /**
     * Returns the dialog itself so that a save() can be chained, as in
     * tap(...)!!.edit(...).save().
     */
    private fun AlertDialog.edit(id: Int, text: String) = apply { findViewById<EditText>(id)!!.setText(text) }

    /** Dialog buttons answer through the main looper. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The idle() after the press lets the dialog's answer reach the form before the next assertion
     * reads it.
     */
    private fun AlertDialog.save() = getButton(BUTTON_POSITIVE).performClick().also { idle() }

    /**
     * The date picker is a plain dialog rather than a fragment, so it is taken from
     * getLatestDialog; it counts months from 0, so m - 1 lets callers pass calendar months: 7
     * means July.
     */
    private fun EditTicketActivity.pickDate(id: Int, y: Int, m: Int, d: Int) {
        tap(id)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(y, m - 1, d); getButton(BUTTON_POSITIVE).performClick() }
        idle()
    }

    /**
     * Robolectric only records the started activity, so the test checks that it is
     * CategoryActivity and feeds back the chosen id as the "ids" extra, as that screen would.
     */
    private fun EditTicketActivity.pickCategory(id: String) {
        tap(R.id.categoryInputLayout)
        val pick = shadowOf(this).nextStartedActivityForResult
        assertEquals(CategoryActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(this).receiveResult(pick.intent, RESULT_OK, Intent().putExtra("ids", id))
    }

    /** Taps a photo slot and picks the camera (0) or the gallery (1) in the chooser; returns its request. */
    private fun EditTicketActivity.photoFrom(slot: Int, app: Int): Intent {
        // Slot 0 is the first photo view, and any other slot is the second.
        findViewById<View>(if (slot == 0) R.id.imageView else R.id.imageView2).performClick()
        idle()
        val chooser = supportFragmentManager.findFragmentByTag(AppChooserDialog.TAG) as DialogFragment
        val list = chooser.dialog!!.findViewById<RecyclerView>(R.id.recycler)!!
        list.findViewHolderForAdapterPosition(app)!!.itemView.performClick()
        // The click starts the chosen app for a result; the returned intent is the one the test
        // answers later with receiveResult.
        return shadowOf(this).nextStartedActivityForResult.intent
    }

    /**
     * The menu action only starts the save; waiting for isFinishing lets the asynchronous work end
     * before the assertions read api.tickets.
     */
    private fun EditTicketActivity.save(): EditTicketActivity = apply {
        shadowOf(this).clickMenuItem(R.id.action_done)
        idleUntil { isFinishing }
    }

    /**
     * The default intent opens an empty form for a new ticket; an intent that another screen tried
     * to start opens the form the way that screen asked, for example for editing.
     */
    private fun newTicket(intent: Intent = Intent(App.context, EditTicketActivity::class.java)) =
        Robolectric.buildActivity(EditTicketActivity::class.java, intent).setup().get()

    /** The camera and the gallery, as the package manager lists them. */
    private fun registerPhotoApps() {
        // Robolectric's package manager lists no apps by default, so without these two entries the
        // photo chooser would have nothing to offer; each entry uses its package name as its
        // label.
        for ((action, pkg) in listOf(Intent(MediaStore.ACTION_IMAGE_CAPTURE) to "camera", Intent(Intent.ACTION_PICK).setType("image/*") to "gallery"))
            shadowOf(App.context.packageManager).addResolveInfoForIntent(action, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = App.context.applicationInfo }
                nonLocalizedLabel = pkg
            })
    }

    /**
     * Decodes a stored upload and returns width to height, so sizes can be checked without knowing
     * the names the server gave.
     */
    private fun size(name: String) = ImageIO.read(ByteArrayInputStream(api.images[name])).run { width to height }

    @Test
    fun postEventTicketWithTwoPhotosFromMyTickets() {
        signIn()
        // City 1 is stored as the chosen city, so the new form fills in Москва by itself, which is
        // awaited below.
        App.context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putLong(PREFS_KEY_CITY, 1).commit()
        registerPhotoApps()
        // My tickets: the + button, the agreement, then the form
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selects the home item as the drawer would; settle() then lets that screen load before
        // the fab is pressed.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_home, 0)
        settle()
        main.findViewById<View>(R.id.fab).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).save()
        // MainActivity's start is only recorded, so the form is built from the intent it tried to
        // start.
        val a = newTicket(shadowOf(main).nextStartedActivity)
        idleUntil { a.field(R.id.cityInputLayout).editText!!.text.toString() == "Москва" }

        // empty name and contacts are refused with their message
        shadowOf(a).clickMenuItem(R.id.action_done)
        // Both required fields get the same error, and nothing is sent.
        assertEquals(listOf("Заполните это поле", "Заполните это поле"), listOf(R.id.nameInputLayout, R.id.contactInputLayout).map { a.field(it).error })
        assertTrue(api.tickets.isEmpty())

        a.pickCategory("7")
        a.pickDate(R.id.dateInputLayout, 2025, 7, 2)
        assertFalse(a.field(R.id.countInputLayout).isVisible)
        a.pickDate(R.id.expiryDateInputLayout, 2025, 7, 9)
        // The time dialog is a fragment with its own time field, and clicking that field opens a
        // plain TimePickerDialog; the picker puts 19:30 into the fragment, and time.save() then
        // writes it to the form.
        val time = a.tap(R.id.timeInputLayout, TimeDialog.TAG)!!
        time.findViewById<View>(R.id.timeEditText)!!.performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(19, 30); getButton(BUTTON_POSITIVE).performClick() }
        time.save()
        a.tap(R.id.countInputLayout, CountDialog.TAG)!!.edit(R.id.countEditText, "3").save()
        // The type list is a plain AlertDialog; position 1 is its second entry, shown as
        // "Электронный" and saved as type 1.
        a.tap(R.id.typeInputLayout)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val price = a.tap(R.id.priceInputLayout, PriceDialog.TAG)!!.edit(R.id.priceEditText, "700")
        assertEquals("Цена, руб.", price.findViewById<TextInputLayout>(R.id.priceInputLayout)!!.hint)
        price.findViewById<CheckBox>(R.id.bargainCheckBox)!!.isChecked = true
        price.save()
        a.tap(R.id.buyPriceInputLayout, BuyPriceDialog.TAG)!!.edit(R.id.buyPriceEditText, "1000").save()
        // Prices show two decimals, and the checked bargain box adds ", торг" to the price.
        assertEquals(listOf("Рок", "19:30", "3", "Электронный", "700.00, торг", "1000.00"),
            listOf(R.id.categoryInputLayout, R.id.timeInputLayout, R.id.countInputLayout, R.id.typeInputLayout,
                R.id.priceInputLayout, R.id.buyPriceInputLayout).map { a.field(it).editText!!.text.toString() })
        // Buy price 1000 and price 700 give (1000 - 700) / 1000 = 30%.
        assertEquals("Скидка 30%", a.text(R.id.discount))
        a.type(R.id.nameInputLayout, "Рок-фестиваль")
        a.type(R.id.descriptionInputLayout, "Три дня")
        a.type(R.id.contactInputLayout, "+7 900 000-00-00")

        // a camera photo (turned by its EXIF) in the first slot: resized, turned, thumbnailed, uploaded
        val shot = a.photoFrom(0, 0)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        // The photo is written to the URI that the camera intent named, as a camera app would.
        a.contentResolver.openOutputStream(shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(jpeg(2560, 1920)) }
        // The orientation tag is set on the written file before the result comes back, so the
        // screen finds it while preparing the upload.
        ExifInterface(a.curImagePath).run { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        shadowOf(a).receiveResult(shot, RESULT_OK, null)
        // removeImage appears once the first slot holds a processed photo.
        idleUntil { a.findViewById<View>(R.id.removeImage).isVisible }
        assertTrue(a.findViewById<ImageView>(R.id.imageView).showsRed())
        // The 2560×1920 shot arrives as 960×1280: both sides are halved, and the orientation tag
        // swaps width and height.
        assertEquals(960 to 1280, size(api.images.keys.single()))
        // a gallery photo in the second slot, then replaced by another: the first upload is deleted
        val gallery = File(a.cacheDir, "g.jpg").apply { writeBytes(jpeg(300, 200)) }
        // The same 300×200 picture is picked twice into the second slot, so the second pick
        // replaces the first.
        repeat(2) {
            val pick = a.photoFrom(1, 1)
            assertEquals(Intent.ACTION_PICK, pick.action)
            shadowOf(a).receiveResult(pick, RESULT_OK, Intent().setData(Uri.fromFile(gallery)))
            idleUntil { a.findViewById<View>(R.id.removeImage2).isVisible }
        }
        // Two uploads remain: the camera shot and the last gallery pick.
        idleUntil { api.images.size == 2 }

        a.save()
        assertEquals(RESULT_OK, shadowOf(a).resultCode)
        val t = api.tickets.values.single()
        // images is cleared before comparing because the server names the files; the two dates
        // hold what was picked, 2 July at 19:30 and 9 July, next to category 7 and city 1.
        assertEquals(Ticket(t.id, 7, 7, 1, null, 0, date(2025, 7, 2, 19, 30), date(2025, 7, 9), false, 3, 1, 700.0, 1000.0,
            true, "Рок-фестиваль", "Три дня", "+7 900 000-00-00"), t.copy(images = null))
        // Names follow slot order: the camera shot first, then the gallery picture, which was
        // small enough to keep its 300×200.
        assertEquals(listOf(960 to 1280, 300 to 200), t.images!!.split(",").map { size(it) })
        // and its view shows it, photos included
        val v = view(t)
        // An event's period runs from its date to its expiry date.
        assertEquals(listOf("со 2 по 9 Jul 2025", "700.00, торг", "Скидка 30%"), listOf(R.id.date, R.id.price, R.id.discount).map { v.text(it) })
        idleUntil { listOf(R.id.imageView, R.id.imageView2).all { v.findViewById<ImageView>(it).showsRed() } }
    }

    @Test
    fun photoChooserComesBackAfterTheScreenIsRecreated() {
        signIn()
        registerPhotoApps()
        val screen = Robolectric.buildActivity(EditTicketActivity::class.java).setup()
        screen.get().findViewById<View>(R.id.imageView).performClick()
        idle()
        // recreate() tears the activity down and builds it again; the chooser must come back from
        // the fragment manager with the same two apps.
        screen.recreate()
        val chooser = screen.get().supportFragmentManager.findFragmentByTag(AppChooserDialog.TAG) as DialogFragment
        assertEquals(2, chooser.dialog!!.findViewById<RecyclerView>(R.id.recycler)!!.adapter!!.itemCount)
    }

    @Test
    fun promoAndPassSaveTheirOwnFieldsAndShowThem() {
        signIn()
        // Each pair is a group button and the count it should save: null for a promo and 0 for a
        // pass, set by the unlimited button; count != null also decides whether the count field
        // must show.
        for ((group, count) in listOf(R.id.groupPromo to null, R.id.groupPass to 0)) {
            val a = newTicket()
            a.findViewById<View>(group).performClick()
            assertEquals(listOf(false, false, false, count != null),
                listOf(R.id.expiryDateInputLayout, R.id.timeInputLayout, R.id.typeInputLayout, R.id.countInputLayout).map { a.field(it).isVisible })
            a.pickCategory("7")
            a.tap(R.id.cityInputLayout)
            // The city screen answers like the category one; id 2 is shown as Санкт-Петербург.
            shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, RESULT_OK, Intent().putExtra("ids", "2"))
            a.pickDate(R.id.dateInputLayout, 2025, 7, 31)
            if (count != null) a.tap(R.id.countInputLayout, CountDialog.TAG)!!.run {
                findViewById<View>(R.id.unlimited)!!.performClick()
                save()
            }
            // The free button makes the price 0.0, which the view shows as Бесплатно.
            a.tap(R.id.priceInputLayout, PriceDialog.TAG)!!.run { findViewById<View>(R.id.free)!!.performClick(); save() }
            a.type(R.id.nameInputLayout, "Билет")
            a.type(R.id.contactInputLayout, "@ivan")
            // The city name loads asynchronously, so the save waits until it is shown.
            idleUntil { a.field(R.id.cityInputLayout).editText!!.text.toString() == "Санкт-Петербург" }
            a.save()
        }
        // Sorting by id puts the promo, saved first, before the pass.
        val (promo, pass) = api.tickets.values.sortedBy { it.id }
        // For both groups the one picked date is stored as expiryDate, and date stays null; the
        // promo keeps city 2 and price 0.0, and its time, count and bargain stay null.
        assertEquals(listOf(1, null, date(2025, 7, 31), null, null, 2L, 0.0, null),
            promo.run { listOf(groupId, date, expiryDate, anyTime, count, cityId, price, bargain) })
        assertEquals(listOf(2, null, date(2025, 7, 31), 0), pass.run { listOf(groupId, date, expiryDate, count) })

        val p = view(promo)
        assertEquals(listOf("Действует до", "Thu, 31 Jul 2025", "Бесплатно"), listOf(R.id.dateLabel, R.id.date, R.id.price).map { p.text(it) })
        assertEquals(listOf(false, false, false), listOf(R.id.timeLayout, R.id.countLayout, R.id.typeLayout).map { p.findViewById<View>(it).isVisible })
        val s = view(pass)
        // A count of 0 reads as "Без ограничений".
        assertEquals(listOf("Количество занятий", "Без ограничений"), listOf(R.id.countLabel, R.id.count).map { s.text(it) })
        assertTrue(s.findViewById<View>(R.id.countLayout).isVisible)
    }

    @Test
    fun editPriceFromTicketViewAndRemovePhoto() {
        signIn()
        // Both photos are stored first so that the view and the form can load them.
        api.images["a.jpg"] = jpeg(64, 48)
        api.images["b.jpg"] = jpeg(64, 48)
        val v = view(Ticket(1, 7, 7, 1, "a.jpg,b.jpg", 0, date(2025, 8, 15, 20, 0), null, false, null, 0,
            700.0, 1000.0, false, "Концерт", null, "+7 900 000-00-00"))
        // The edit action starts the form for a result, and that intent opens the form already
        // filled with the ticket.
        shadowOf(v).clickMenuItem(R.id.action_edit)
        val edit = shadowOf(v).nextStartedActivityForResult
        val a = newTicket(edit.intent)
        // City and category names load asynchronously, so the test waits until both fields are
        // filled.
        idleUntil { a.field(R.id.cityInputLayout).editText!!.text.isNotEmpty() && a.field(R.id.categoryInputLayout).editText!!.text.isNotEmpty() }
        assertEquals(listOf("Рок", "Москва", "Fri, 15 Aug 2025", "20:00", "700.00", "1000.00", "Концерт", "+7 900 000-00-00"),
            listOf(R.id.categoryInputLayout, R.id.cityInputLayout, R.id.dateInputLayout, R.id.timeInputLayout, R.id.priceInputLayout,
                R.id.buyPriceInputLayout, R.id.nameInputLayout, R.id.contactInputLayout).map { a.field(it).editText!!.text.toString() })
        // a price that is no number is refused in both dialogs, which stay open
        fun refusesNotANumber(field: Int, tag: String, input: Int, valid: String) {
            // "." cannot be read as a number, so save() leaves the dialog open with the number
            // error on the field.
            val dialog = a.tap(field, tag)!!.edit(input, ".").apply { save() }
            assertEquals(a.getString(R.string.msg_error_number), dialog.findViewById<TextInputLayout>(field)!!.error)
            assertTrue(dialog.isShowing)
            dialog.edit(input, valid).save()
        }
        refusesNotANumber(R.id.priceInputLayout, PriceDialog.TAG, R.id.priceEditText, "500")
        refusesNotANumber(R.id.buyPriceInputLayout, BuyPriceDialog.TAG, R.id.buyPriceEditText, "1000")
        // Price 500 against a buy price of 1000 gives (1000 - 500) / 1000 = 50%.
        assertEquals("Скидка 50%", a.text(R.id.discount))
        // the saved photo is removed, and deleted only once the edit is saved
        a.findViewById<View>(R.id.removeImage2).performClick()
        // Removing only clears the slot; the upload stays until the ticket is saved.
        assertTrue("b.jpg" in api.images)
        a.save()
        idleUntil { "b.jpg" !in api.images }
        // Only the image list and the price changed: "a.jpg" alone, and 500.0.
        assertEquals(Ticket(1, 7, 7, 1, "a.jpg", 0, date(2025, 8, 15, 20, 0), null, false, null, 0, 500.0, 1000.0, false,
            "Концерт", null, "+7 900 000-00-00"), api.tickets[1])
        // the view reloads with the new price and discount
        shadowOf(v).receiveResult(edit.intent, RESULT_OK, null)
        idleUntil { v.text(R.id.price) == "500.00" }
        assertEquals("Скидка 50%", v.text(R.id.discount))
        // With one photo left, the second slot is hidden.
        assertFalse(v.findViewById<View>(R.id.imageView2).isVisible)
    }
}
