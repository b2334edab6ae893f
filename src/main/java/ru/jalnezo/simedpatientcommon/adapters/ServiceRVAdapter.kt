/*
 * Shows services in a list of rows, each with a name, an optional code and a price. Taps on a row
 * go to the onItemClick callback with that row's item.
 */
package ru.jalnezo.simedpatientcommon.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.adapters.holder.ServiceHolder
import ru.jalnezo.simedpatientcommon.adapters.itemDiffCallback.ServiceItemDiffCallback
import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper

class ServiceRVAdapter :
    ListAdapter<ServiceModel, ServiceHolder>(ServiceItemDiffCallback()) {
    protected val TAG: String = "ServiceRVAdapter"

    var onItemClick: ((ServiceModel) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_service, parent, false)
        return ServiceHolder(view)
    }

    override fun onBindViewHolder(holder: ServiceHolder, position: Int) {
        val item = getItem(position)
        // A blank or null name is shown as a dash, so the row never has an empty title.
        if (StringHelper.IsNullOrWhiteSpace(item.name)) {
            holder.nameView.text = "-"
        } else {
            holder.nameView.text = item.name
        }
        // A blank code hides the view. The dash is only placeholder text, and the view becomes
        // visible again when a recycled row binds a real code.
        if (StringHelper.IsNullOrWhiteSpace(item.code)) {
            holder.codeView.text = "-"
            holder.codeView.visibility = View.GONE
        } else {
            holder.codeView.visibility = View.VISIBLE
            holder.codeView.text = item.code
        }
        // A price of exactly 0.0 counts as unknown and leaves the label empty. Otherwise the
        // Double is concatenated as is, so 1500.0 shows "Стоимость 1500.0 ₽".
        val isUnknown = item.price == 0.0
        holder.priceView.text = if (isUnknown) "" else ("Стоимость " + item.price + " ₽")
        // The listener captures the item bound at this moment and is replaced on every bind. While
        // onItemClick is null, taps do nothing.
        holder.constrainLayout.setOnClickListener {
            onItemClick?.invoke(item)
        }
    }
}
