/*
 * Shows a flat list of categories, each row with its name and a marker image that appears whenever
 * childrenIds is non-null, even if empty. Row taps go to the clickListener given at construction.
 * The list starts empty and is replaced as a whole by setValues, which redraws every row.
 */
package com.elvaria.biletam.ui.categoryInfo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvaria.biletam.R
import com.elvaria.biletam.data.CategoryInfo
import kotlinx.android.synthetic.main.activity_category_item.view.*

class CategoryAdapter(
    val clickListener: (CategoryInfo) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    private var values = listOf<CategoryInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.activity_category_item, parent, false
            )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(values[position])
    }

    override fun getItemCount(): Int = values.size

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(categoryInfo: CategoryInfo) {
            // The listener is set again on each bind so that a recycled view reports the category
            // it shows now, not the one it showed before.
            view.setOnClickListener {
                clickListener(categoryInfo)
            }

            view.textView.text = categoryInfo.name
            view.imageView.visibility = if (categoryInfo.childrenIds != null) View.VISIBLE else View.GONE
        }
    }

    internal fun setValues(values: List<CategoryInfo>) {
        this.values = values
        notifyDataSetChanged()
    }
}
