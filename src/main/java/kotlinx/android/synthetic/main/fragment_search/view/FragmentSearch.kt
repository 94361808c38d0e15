// Synthetic view accessors of layout fragment_search, as kotlin-android-extensions would generate them.
package kotlinx.android.synthetic.main.fragment_search.view

import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elvaria.biletam.R

val View.swipeContainer: SwipeRefreshLayout get() = findViewById(R.id.swipeContainer)
val View.no_results_text: TextView get() = findViewById(R.id.no_results_text)
