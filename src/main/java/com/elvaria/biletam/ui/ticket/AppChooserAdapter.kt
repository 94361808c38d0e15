/*
 * Shows a list of apps as rows with an icon and a label, each taken from the app's resolveInfo
 * through the package manager. A tapped row passes its app to the listener given at construction.
 */
package com.elvaria.biletam.ui.ticket

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvaria.biletam.R
import com.elvaria.biletam.data.ChooserApp

class AppChooserAdapter(
    private val values: List<ChooserApp>,
    private val listener: (ChooserApp) -> Unit
) : RecyclerView.Adapter<AppChooserAdapter.ViewHolder>() {

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(app: ChooserApp) {
            // The click listener is set again on every bind, so a recycled row reports the app it
            // currently shows rather than the one it showed before.
            view.setOnClickListener { listener(app) }
            val packageManager = view.findViewById<TextView>(R.id.name).context.packageManager
            view.findViewById<ImageView>(R.id.icon).setImageDrawable(app.resolveInfo.loadIcon(packageManager))
            view.findViewById<TextView>(R.id.name).text = app.resolveInfo.loadLabel(packageManager)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.dialog_app_chooser_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(values[position])
    }

    override fun getItemCount(): Int = values.size
}
