/*
 * Lets the user pick cities from a searchable, paged list and returns the chosen ids as a
 * comma-joined string in the result intent. Without an incoming ids extra it is single-select, and
 * tapping a row replies at once with that city's id. With the extra present it becomes
 * multi-select: rows show checkboxes and a done menu item sends back the adapter's current
 * selection. Search text goes to CityViewModel, which gets the cid extra through the factory args.
 */
package com.elvaria.biletam.ui.city

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.SearchView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvaria.biletam.App
import com.elvaria.biletam.R
import com.elvaria.biletam.data.City
import com.elvaria.biletam.utils.InjectingSavedStateViewModelFactory
import kotlinx.android.synthetic.main.activity_city.*
import javax.inject.Inject

class CityActivity : AppCompatActivity(), SearchView.OnQueryTextListener {

    private lateinit var viewModel: CityViewModel
    private lateinit var adapter: CityAdapter

    @Inject
    lateinit var abstractFactory: InjectingSavedStateViewModelFactory

    /**
     * Only presence matters here, so an empty ids extra still gives multi-select mode with nothing
     * preselected.
     */
    private val isMulti: Boolean get() = sids != null

    // Comma-separated ids passed in by the caller; non-null switches to multi-select mode
    private var sids: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to happen before abstractFactory is first read below.
        App.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The adapter keeps this same list as selectedIds and edits it in place, so it always
        // holds the live selection. For example, "4,9" gives [4, 9] as the starting selection.
        var ids = mutableListOf<Long>()
        sids = intent.getStringExtra(REQUEST_EXTRA_IDS)
        sids?.let {
            if (it.isNotEmpty()) {
                ids = it.split(",").map { it.toLong() }.toMutableList()
            }
        }
        adapter = CityAdapter(ids, isMulti) { onItemSelected(it) }
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        recycler.addItemDecoration(itemDecoration)

        // A missing cid extra becomes 0. CityViewModel reads this same key from its
        // SavedStateHandle.
        val args = bundleOf(REQUEST_EXTRA_CID to intent.getLongExtra(REQUEST_EXTRA_CID, 0))
        val factory = abstractFactory.create(this, args)
        viewModel = ViewModelProvider(this, factory).get(CityViewModel::class.java)

        // Each new PagedList replaces the adapter's contents, and the adapter's DiffUtil callback
        // works out the row changes.
        viewModel.cities.observe(this, Observer { adapter.submitList(it) })

        search.setOnQueryTextListener(this)
        // Tapping anywhere on the collapsed search view expands it for typing.
        search.setOnClickListener {
            search.isIconified = false
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        viewModel.search(newText)
        // Returning false leaves the SearchView's default handling in place. Every keystroke
        // starts a new search.
        return false
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    private fun onItemSelected(city: City) {
        reply(city.id.toString())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The done item exists only in multi mode, so action_done can only come from there.
        if (isMulti) menuInflater.inflate(R.menu.activity_multicity_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // A selection of [4, 9] is sent as "4,9", and an empty selection as "".
            R.id.action_done -> reply(adapter.selectedIds.joinToString(","))
        }
        return super.onOptionsItemSelected(item)
    }

    private fun reply(ids: String) {
        // The result is written into the launching intent itself. Because request and reply use
        // the same "ids" key, it overwrites the ids the caller passed in, and other extras such as
        // cid are kept.
        intent.putExtra(REPLY_EXTRA_IDS, ids)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {

        const val REPLY_EXTRA_IDS = "ids"
        const val REQUEST_EXTRA_IDS = "ids"
        const val REQUEST_EXTRA_CID = "cid"
    }
}
