/*
 * Matches DoctorModel rows by id, like the plain doctor callback, but never reports their contents
 * as equal, so a matched doctor is rebound on every new list even when nothing in it differs.
 */
package ru.jalnezo.simedpatientcommon.adapters.itemDiffCallback

import androidx.recyclerview.widget.DiffUtil

import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel

class DoctorWithFilterItemDiffCallback : DiffUtil.ItemCallback<DoctorModel>(){
    override fun areItemsTheSame(oldItem: DoctorModel, newItem: DoctorModel): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: DoctorModel, newItem: DoctorModel): Boolean {
        // содержимое всегда считается изменённым – список перерисовывается целиком
       return false
    }
}
