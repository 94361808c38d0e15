// Synthetic view accessors of layout activity_edit_subscription, as kotlin-android-extensions would generate them.
package kotlinx.android.synthetic.main.activity_edit_subscription

import android.app.Activity
import android.widget.ProgressBar
import androidx.appcompat.widget.SwitchCompat
import com.elvaria.biletam.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Each accessor runs findViewById again on every read, with no cache, and casts the view to the
 * declared type. Nothing checks that the activity actually set the activity_edit_subscription
 * layout; a view with the id is enough.
 */
val Activity.statusSwitch: SwitchCompat get() = findViewById(R.id.statusSwitch)
val Activity.categoryInputLayout: TextInputLayout get() = findViewById(R.id.categoryInputLayout)
val Activity.categoryEditText: TextInputEditText get() = findViewById(R.id.categoryEditText)
val Activity.cityInputLayout: TextInputLayout get() = findViewById(R.id.cityInputLayout)
val Activity.cityEditText: TextInputEditText get() = findViewById(R.id.cityEditText)
/**
 * The activity_view_ticket package declares Activity.spinner on the same R.id.spinner, so
 * whichever package is imported reaches the same view.
 */
val Activity.spinner: ProgressBar get() = findViewById(R.id.spinner)
