// Synthetic view accessors of layout activity_city, as kotlin-android-extensions would generate them.
package kotlinx.android.synthetic.main.activity_city

import android.app.Activity
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.elvaria.biletam.R

val Activity.recycler: RecyclerView get() = findViewById(R.id.recycler)
val Activity.search: SearchView get() = findViewById(R.id.search)
