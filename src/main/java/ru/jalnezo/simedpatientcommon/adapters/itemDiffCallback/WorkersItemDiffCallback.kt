package ru.jalnezo.simedpatientcommon.adapters.itemDiffCallback

import androidx.recyclerview.widget.DiffUtil

import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel

class WorkersItemDiffCallback : DiffUtil.ItemCallback<WorkerDataModel>() {
    /**
     * Строки сопоставляются по id сотрудника в клинике.
     */
    override fun areItemsTheSame(oldItem: WorkerDataModel, newItem: WorkerDataModel): Boolean {
        return oldItem.workerId == newItem.workerId
    }

    /**
     * Сравнение по равенству WorkerDataModel: любое отличие перерисовывает строку.
     */
    override fun areContentsTheSame(oldItem: WorkerDataModel, newItem: WorkerDataModel): Boolean {
        return oldItem == newItem
    }
}
