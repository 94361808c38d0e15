/*
 * Shows each city as a row with its name and a checkbox that is used only in multi-select mode. In
 * multi mode, clicks toggle the city's id in the caller-owned selectedIds list, up to LIMIT
 * entries, and then rebind that row. In single mode, a click goes straight to clickListener.
 */
package com.elvaria.biletam.ui.city

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.elvaria.biletam.App
import com.elvaria.biletam.R
import com.elvaria.biletam.data.City
import com.elvaria.biletam.utils.toast
import kotlinx.android.synthetic.main.activity_city_item.view.*

class CityAdapter(
    val selectedIds: MutableList<Long>,
    val multi: Boolean,
    val clickListener: (City) -> Unit
) : PagedListAdapter<City, CityAdapter.ViewHolder>(DiffUtilCallback()) {

    companion object {
        /**
         * Largest number of cities that can be selected at once. It is also filled into the limit
         * message.
         */
        const val LIMIT = 5
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_city_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null item, such as a paging placeholder, leaves the row unbound.
        getItem(position)?.let { holder.bind(it, position) }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(city: City, pos: Int) {
            // Listeners are set again on every bind because holders are recycled between cities.
            view.setOnClickListener {
                if (multi) updateSelectedIds(city.id, pos)
                else clickListener(city)
            }
            if (multi) {
                view.checkBox.setOnClickListener { updateSelectedIds(city.id, pos) }
                // The checked state comes from selectedIds on each bind, so recycled rows never
                // keep a stale tick.
                view.checkBox.isChecked = selectedIds.contains(city.id)
            } else {
                view.checkBox.visibility = View.GONE
            }
            view.textView.text = city.name
        }
    }

    fun updateSelectedIds(id: Long, position: Int) {
        // The id is removed if present, added if fewer than LIMIT are chosen, and otherwise only
        // the toast appears. For example, with 5 chosen, a sixth tap changes nothing.
        // notifyItemChanged rebinds the row so the checkbox matches the list.
        if (selectedIds.contains(id)) selectedIds.remove(id)
        else if (selectedIds.size < LIMIT) selectedIds.add(id)
        else toast(App.context.getString(R.string.msg_selected_cities_limit, LIMIT))
        notifyItemChanged(position)
    }

    class DiffUtilCallback : DiffUtil.ItemCallback<City>() {

        override fun areItemsTheSame(oldItem: City, newItem: City): Boolean {
            // Identity is the city id; areContentsTheSame compares full data equality.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: City, newItem: City): Boolean {
            return oldItem == newItem
        }
    }
}
