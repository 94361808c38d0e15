// Synthetic view accessors of layout activity_category_item, as kotlin-android-extensions would generate them.
package kotlinx.android.synthetic.main.activity_category_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elvaria.biletam.R

val View.textView: TextView get() = findViewById(R.id.textView)
val View.imageView: ImageView get() = findViewById(R.id.imageView)
