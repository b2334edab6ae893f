/*
 * Tells a RecyclerView diff that two DoctorModel entries are the same doctor when their ids match,
 * and that a row needs redrawing unless the whole objects are equal.
 */
package ru.jalnezo.simedpatientcommon.adapters.itemDiffCallback

import androidx.recyclerview.widget.DiffUtil

import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel

class DoctorItemDiffCallback : DiffUtil.ItemCallback<DoctorModel>(){
    override fun areItemsTheSame(oldItem: DoctorModel, newItem: DoctorModel): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: DoctorModel, newItem: DoctorModel): Boolean {
        return oldItem == newItem
    }
}
