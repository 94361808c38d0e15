/*
 * Binds paged TicketInfo items to search-result rows, showing the image, name, category, city, a
 * date line, the price and a discount label. DiffUtilCallback matches items by id and compares
 * their contents by equality, so the paged list can update changed rows. Tapping a row passes its
 * ticket to clickListener.
 */
package com.elvaria.biletam.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.elvaria.biletam.App
import com.elvaria.biletam.R
import com.elvaria.biletam.data.TicketInfo
import com.elvaria.biletam.glide.GlideImageLoader
import com.elvaria.biletam.ui.ticket.EditTicketActivity
import com.elvaria.biletam.ui.ticket.TicketGroup
import com.elvaria.biletam.ui.ticket.ViewTicketActivity
import java.text.SimpleDateFormat
import kotlin.math.roundToInt

class SearchAdapter(val clickListener: (TicketInfo) -> Unit) :
    PagedListAdapter<TicketInfo, SearchAdapter.ViewHolder>(DiffUtilCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.fragment_search_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem returns null for placeholders that are not loaded yet, and those rows are left
        // as they were.
        getItem(position)?.let { holder.bind(it) }
    }

    class DiffUtilCallback : DiffUtil.ItemCallback<TicketInfo>() {
        /**
         * Matching on id means an edited ticket counts as the same row with changed contents.
         */
        override fun areItemsTheSame(oldTicket: TicketInfo, newTicket: TicketInfo) = oldTicket.id == newTicket.id
        override fun areContentsTheSame(oldTicket: TicketInfo, newTicket: TicketInfo) = oldTicket == newTicket
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(ticketInfo: TicketInfo) {
            // The listener is replaced on every bind, so a recycled row reports its current
            // ticket.
            view.setOnClickListener {
                clickListener.invoke(ticketInfo)
            }

            // images is a comma-separated list, and only its first entry is loaded; a null list
            // shows the no-image drawable instead.
            ticketInfo.images?.split(",")?.let {
                GlideImageLoader(view.findViewById(R.id.image), null).load(it.first(), null)
            } ?: view.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_no_image)

            view.findViewById<TextView>(R.id.name).text = ticketInfo.name
            // The alternate category name is used when present.
            view.findViewById<TextView>(R.id.categories).text = ticketInfo.categoryAltName ?: ticketInfo.categoryName
            view.findViewById<TextView>(R.id.city).text = ticketInfo.cityName

            val dateFormat = "EE. dd MMM"
            // Cleared first, so a ticket without a date shown below keeps no recycled row's text.
            view.findViewById<TextView>(R.id.date).text = null
            // groupId indexes TicketGroup.values(). Promos and passes show only their expiry date,
            // formatted through value_date_to.
            when (TicketGroup.values()[ticketInfo.groupId]) {
                TicketGroup.PROMO, TicketGroup.PASS -> {
                    ticketInfo.expiryDate?.let {
                        view.findViewById<TextView>(R.id.date).text = view.context.getString(
                            R.string.value_date_to, SimpleDateFormat(dateFormat).format(it).capitalize()
                        )
                    }
                }
                else -> {
                    // With no date, or no expiry and null anyTime, the date view stays empty.
                    ticketInfo.date?.let { date ->
                        ticketInfo.expiryDate?.let { expiry ->
                            view.findViewById<TextView>(R.id.date).text =
                                ViewTicketActivity.getDatePeriodString(date, expiry, false)
                        } ?: ticketInfo.anyTime?.let { anyTime ->
                            view.findViewById<TextView>(R.id.date).text = if (anyTime) {
                                // When anyTime is true the date is shown without a time, e.g.
                                // "Tue. 05 Mar"; when it is false the time is added, e.g. "Tue. 05
                                // Mar 18:30".
                                SimpleDateFormat(dateFormat).format(date).capitalize()
                            } else {
                                SimpleDateFormat("$dateFormat HH:mm").format(date).capitalize()
                            }
                        }
                    }
                }
            }

            val rawPriceValue = ticketInfo.price
            val priceValue = when {
                // A price of -1.0 shows the swap text, with no currency added below.
                rawPriceValue == -1.0 -> App.context.getString(R.string.value_price_swap)
                rawPriceValue == 0.0 -> "0"
                // Whole prices drop their decimals, so 150.0 shows as "150". Other prices get two
                // places, so 12.5 shows as "12.50" with the default locale's separator.
                rawPriceValue.roundToInt().toDouble() == rawPriceValue -> "${rawPriceValue.roundToInt()}"
                else -> "%.2f".format(rawPriceValue)
            }

            // Only non-negative prices get the currency appended after the number.
            view.findViewById<TextView>(R.id.price).text =
                if (ticketInfo.price >= 0) "$priceValue ${ticketInfo.currency}" else priceValue

            // The label appears only when calcDiscount returns a value for the buy price and
            // price. It is hidden otherwise, so recycled rows do not keep it.
            EditTicketActivity.calcDiscount(ticketInfo.buyPrice, ticketInfo.price)?.let {
                view.findViewById<RelativeLayout>(R.id.discountLabel).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.discount).text = view.context.getString(R.string.value_discount_label, it)
            } ?: run {
                view.findViewById<RelativeLayout>(R.id.discountLabel).visibility = View.GONE
            }
        }
    }
}
