// Synthetic view accessors of layout activity_city_item, as kotlin-android-extensions would generate them.
package kotlinx.android.synthetic.main.activity_city_item.view

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.elvaria.biletam.R

val View.checkBox: CheckBox get() = findViewById(R.id.checkBox)
val View.textView: TextView get() = findViewById(R.id.textView)
