// Synthetic view accessors of layout activity_filter, as kotlin-android-extensions would generate them.
package kotlinx.android.synthetic.main.activity_filter

import android.app.Activity
import androidx.appcompat.widget.SwitchCompat
import com.elvaria.biletam.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * The activity_edit_subscription package also declares the category and city accessors, on the
 * same ids. The star import chosen at the call site decides which declaration applies, and both
 * find the same view in whatever activity they are called on.
 */
val Activity.categoryInputLayout: TextInputLayout get() = findViewById(R.id.categoryInputLayout)
val Activity.categoryEditText: TextInputEditText get() = findViewById(R.id.categoryEditText)
val Activity.cityInputLayout: TextInputLayout get() = findViewById(R.id.cityInputLayout)
val Activity.cityEditText: TextInputEditText get() = findViewById(R.id.cityEditText)
/**
 * The property and the id share the spelling dateFomInputLayout, so the layout's id must stay
 * R.id.dateFomInputLayout for this to compile.
 */
val Activity.dateFomInputLayout: TextInputLayout get() = findViewById(R.id.dateFomInputLayout)
val Activity.dateFromEditText: TextInputEditText get() = findViewById(R.id.dateFromEditText)
val Activity.dateToInputLayout: TextInputLayout get() = findViewById(R.id.dateToInputLayout)
val Activity.dateToEditText: TextInputEditText get() = findViewById(R.id.dateToEditText)
val Activity.typeInputLayout: TextInputLayout get() = findViewById(R.id.typeInputLayout)
val Activity.typeEditText: TextInputEditText get() = findViewById(R.id.typeEditText)
/**
 * Both switches are the appcompat SwitchCompat, so the layout has to use that class or the cast at
 * read fails.
 */
val Activity.freeSwitch: SwitchCompat get() = findViewById(R.id.freeSwitch)
val Activity.discountSwitch: SwitchCompat get() = findViewById(R.id.discountSwitch)
