// Synthetic view accessors of layout activity_view_ticket, as kotlin-android-extensions would generate them.
package kotlinx.android.synthetic.main.activity_view_ticket

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.elvaria.biletam.R
import com.google.android.gms.ads.AdView

/**
 * Activity.findViewById searches the window's whole view tree on every read. These accessors
 * therefore work in any activity whose content holds the ids, and they return fresh results after
 * the content changes.
 */
val Activity.name: TextView get() = findViewById(R.id.name)
val Activity.imagesLayout: LinearLayout get() = findViewById(R.id.imagesLayout)
/**
 * This imageView is an Activity extension, while the category item packages declare View.imageView
 * on the same id. Which one a call reaches depends on the receiver and the import.
 */
val Activity.imageView: ImageView get() = findViewById(R.id.imageView)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.imageView2: ImageView get() = findViewById(R.id.imageView2)
val Activity.progressBar2: ProgressBar get() = findViewById(R.id.progressBar2)
val Activity.categories: TextView get() = findViewById(R.id.categories)
val Activity.city: TextView get() = findViewById(R.id.city)
val Activity.dateLabel: TextView get() = findViewById(R.id.dateLabel)
val Activity.date: TextView get() = findViewById(R.id.date)
val Activity.timeLayout: LinearLayout get() = findViewById(R.id.timeLayout)
val Activity.time: TextView get() = findViewById(R.id.time)
val Activity.countLayout: LinearLayout get() = findViewById(R.id.countLayout)
val Activity.countLabel: TextView get() = findViewById(R.id.countLabel)
val Activity.count: TextView get() = findViewById(R.id.count)
val Activity.typeLayout: LinearLayout get() = findViewById(R.id.typeLayout)
val Activity.type: TextView get() = findViewById(R.id.type)
val Activity.warning: TextView get() = findViewById(R.id.warning)
/**
 * Kept as price_prompt because the accessor's name follows the layout id exactly, the same as its
 * neighbours in camel case.
 */
val Activity.price_prompt: TextView get() = findViewById(R.id.price_prompt)
val Activity.price: TextView get() = findViewById(R.id.price)
val Activity.discount: TextView get() = findViewById(R.id.discount)
val Activity.descriptionLayout: LinearLayout get() = findViewById(R.id.descriptionLayout)
val Activity.description: TextView get() = findViewById(R.id.description)
val Activity.contact: TextView get() = findViewById(R.id.contact)
val Activity.register: Button get() = findViewById(R.id.register)
val Activity.spinner: ProgressBar get() = findViewById(R.id.spinner)
/**
 * AdView comes from Google Mobile Ads, so the layout's view with this id must be that class for
 * the cast to hold.
 */
val Activity.adView: AdView get() = findViewById(R.id.adView)
