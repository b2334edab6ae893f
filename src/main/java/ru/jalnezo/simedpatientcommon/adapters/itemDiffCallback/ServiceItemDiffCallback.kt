/*
 * Lets a RecyclerView diff match ServiceModel rows by id and redraw a row only when its name or
 * price differs.
 */
package ru.jalnezo.simedpatientcommon.adapters.itemDiffCallback

import androidx.recyclerview.widget.DiffUtil

import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel

class ServiceItemDiffCallback : DiffUtil.ItemCallback<ServiceModel>() {
    override fun areItemsTheSame(oldItem: ServiceModel, newItem: ServiceModel): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: ServiceModel, newItem: ServiceModel): Boolean {
        // Any other ServiceModel field is ignored here, so a change to it alone leaves the row as
        // drawn.
        return oldItem.name == newItem.name && oldItem.price == newItem.price
    }
}
