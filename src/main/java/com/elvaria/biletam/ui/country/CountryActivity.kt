/*
 * Lists countries from CountryViewModel and, on a tap, opens CityActivity for that country's id.
 * The ids extra of the incoming intent is passed along only if the caller set it. A city picked
 * there comes back through onActivityResult and goes to this screen's caller as is, and then this
 * screen closes. The inner adapter only binds country names and reports taps.
 */
package com.elvaria.biletam.ui.country

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvaria.biletam.App
import com.elvaria.biletam.R
import com.elvaria.biletam.data.Country
import com.elvaria.biletam.ui.city.CityActivity
import javax.inject.Inject

/**
 * Country list in front of CityActivity. The caller's ids extra, when present, is passed on (it
 * puts CityActivity in multi mode), and CityActivity's reply goes back to the caller unchanged.
 */
class CountryActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code used to recognise the CityActivity result.
         */
        private const val PICK_CITY_REQUEST = 1
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: CountryViewModel
    private lateinit var adapter: CountryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injected before super.onCreate, so viewModelFactory exists when the view model is
        // requested below.
        App.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        adapter = CountryAdapter { onItemSelected(it) }
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        recycler.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        viewModel = ViewModelProvider(this, viewModelFactory).get(CountryViewModel::class.java)
        // A null list shows as empty and null entries are dropped, so the adapter only holds real
        // countries.
        viewModel.countries.observe(this, Observer { adapter.setValues(it?.filterNotNull() ?: listOf()) })
    }

    private fun onItemSelected(country: Country) {
        val i = Intent(this, CityActivity::class.java)
        i.putExtra(CityActivity.REQUEST_EXTRA_CID, country.id)
        // intent is the one that started this screen, so the ids extra is copied through only when
        // the caller set it.
        intent.getStringExtra(CityActivity.REQUEST_EXTRA_IDS)?.let {
            i.putExtra(CityActivity.REQUEST_EXTRA_IDS, it)
        }
        startActivityForResult(i, PICK_CITY_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled city picker leaves the country list open.
        if (requestCode == PICK_CITY_REQUEST && resultCode == Activity.RESULT_OK) {
            // data is forwarded without change, so the caller reads the same extras that
            // CityActivity put there.
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up closes the screen without setting a result, which the caller sees as cancelled.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Holds the current country list and calls clickListener with the tapped country.
     */
    private class CountryAdapter(
        val clickListener: (Country) -> Unit
    ) : RecyclerView.Adapter<CountryAdapter.ViewHolder>() {

        private var values = listOf<Country>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.activity_country_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(values[position])
        }

        override fun getItemCount(): Int = values.size

        inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

            fun bind(country: Country) {
                // The listener is set again on each bind because holders are reused for different
                // rows.
                view.setOnClickListener { clickListener(country) }
                view.findViewById<TextView>(R.id.textView).text = country.name
            }
        }

        fun setValues(values: List<Country>) {
            this.values = values
            // The whole list is redrawn on each update, since no diff against the old list is
            // made.
            notifyDataSetChanged()
        }
    }
}
