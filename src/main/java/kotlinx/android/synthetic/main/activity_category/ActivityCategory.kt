// Synthetic view accessors of layout activity_category, as kotlin-android-extensions would generate them.
package kotlinx.android.synthetic.main.activity_category

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.elvaria.biletam.R

val Activity.recycler: RecyclerView get() = findViewById(R.id.recycler)
