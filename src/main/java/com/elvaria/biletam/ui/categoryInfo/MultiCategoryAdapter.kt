/*
 * Lists categories with a three-state check box on each row, keeping each row's check state and
 * selected ids on the CategoryInfo objects so they outlive view recycling. Row and box taps change
 * those objects and then call the listeners passed in. setValue, selectAll and clearAll change
 * them from outside and redraw the whole list.
 */
package com.elvaria.biletam.ui.categoryInfo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvaria.biletam.R
import com.elvaria.biletam.data.CategoryInfo
import com.elvaria.biletam.ui.category.TriStateCheckBox
import kotlinx.android.synthetic.main.activity_category_checkable_item.view.*

class MultiCategoryAdapter(
    val itemClickListener: (CategoryInfo) -> Unit,
    val checkBoxClickListener: () -> Unit
) : RecyclerView.Adapter<MultiCategoryAdapter.ViewHolder>() {

    var values: List<CategoryInfo> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.activity_category_checkable_item, parent, false
            )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(values[position])
    }

    override fun getItemCount(): Int = values.size

    internal fun setValues(values: List<CategoryInfo>) {
        this.values = values
        notifyDataSetChanged()
    }

    // sids is a comma-separated id list. For pid 5, "5" gives CHECKED and selectedIds [5], while
    // "7,8" gives UNKNOWN and selectedIds [7,8]. A piece that is not a plain integer, such as " 7"
    // or the empty piece in "5,", makes toInt throw NumberFormatException. A pid that is not in
    // the list changes nothing but still redraws.
    internal fun setValue(pid: Int, sids: String) {
        values.find { it.id == pid }?.apply {
            if (sids.isNotEmpty()) {
                val ids = sids.split(",").map { it.toInt() }
                selectedIds = ids
                checkState = if (!ids.contains(pid)) {
                    TriStateCheckBox.UNKNOWN
                } else {
                    TriStateCheckBox.CHECKED
                }
            } else {
                checkState = TriStateCheckBox.UNCHECKED
                selectedIds = emptyList()
            }
        }

        notifyDataSetChanged()
    }

    internal fun selectAll() {
        values.forEach {
            it.checkState = TriStateCheckBox.CHECKED

            // Only categories with children get their own id as the selection, the form that
            // setValue reads as CHECKED.
            if (it.childrenIds != null) {
               it.selectedIds = listOf(it.id)
            }
        }
        notifyDataSetChanged()
    }

    internal fun clearAll() {
        values.forEach {
            it.checkState = TriStateCheckBox.UNCHECKED

            if (it.childrenIds != null) {
                it.selectedIds = emptyList()
            }
        }
        notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(categoryInfo: CategoryInfo) {
            view.setOnClickListener {
                if (categoryInfo.childrenIds == null) {
                    view.checkBox.toggleState() // childless can toggle independently
                }
                // For a category with children the row tap leaves the box unchanged, so the
                // listener receives its current state.
                categoryInfo.checkState = view.checkBox.state
                itemClickListener(categoryInfo)
            }
            view.checkBox.setOnClickListener {
                view.checkBox.toggleState()
                categoryInfo.checkState = view.checkBox.state
                if (categoryInfo.childrenIds != null) {
                    // UNKNOWN cannot occur here because toggleState always leaves CHECKED or
                    // UNCHECKED.
                    when (categoryInfo.checkState) {
                        TriStateCheckBox.UNCHECKED -> categoryInfo.selectedIds = emptyList()
                        TriStateCheckBox.CHECKED -> categoryInfo.selectedIds = listOf(categoryInfo.id)
                    }
                }
                checkBoxClickListener()
            }
            view.checkBox.state = categoryInfo.checkState
            view.textView.text = categoryInfo.name
            view.imageView.visibility = if (categoryInfo.childrenIds != null) View.VISIBLE else View.GONE
        }
    }

}
