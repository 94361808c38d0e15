// Synthetic view accessors of layout activity_category_checkable_item, as kotlin-android-extensions would generate them.
package kotlinx.android.synthetic.main.activity_category_checkable_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elvaria.biletam.R
import com.elvaria.biletam.ui.category.TriStateCheckBox

val View.checkBox: TriStateCheckBox get() = findViewById(R.id.checkBox)
val View.textView: TextView get() = findViewById(R.id.textView)
val View.imageView: ImageView get() = findViewById(R.id.imageView)
