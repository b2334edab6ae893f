package ru.jalnezo.simedpatientcommon.adapters.diffutill

import androidx.recyclerview.widget.DiffUtil
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.MessageDialog

/**
 * Сообщения переписки сравниваются по id, содержимое - по всем полям и отметке о прочтении.
 */
class MessageDiffUtil : DiffUtil.ItemCallback<MessageDialog>() {
    override fun areItemsTheSame(oldItem: MessageDialog, newItem: MessageDialog): Boolean =
        oldItem.messageId == newItem.messageId

    override fun areContentsTheSame(oldItem: MessageDialog, newItem: MessageDialog): Boolean =
        oldItem == newItem && oldItem.readed == newItem.readed
}
