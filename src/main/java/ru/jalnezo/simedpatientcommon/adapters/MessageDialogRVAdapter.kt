/*
 * Binds a list of dialog messages to rows, choosing the user or clinic layout by sender and
 * showing either the text or an image. An image row whose bitmap is not yet available shows a
 * placeholder and a progress bar, then starts a background thread that asks the listener to load
 * the image and passes the loaded message back through editItem for the same position. Unread
 * messages from source 1 are reported to the listener as they are bound. The progress bar always
 * follows the holder's isLoading flag through updateHolderPbLoadingState.
 */
package ru.jalnezo.simedpatientcommon.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.adapters.diffutill.MessageDiffUtil
import ru.jalnezo.simedpatientcommon.adapters.holder.MessageDialogHolder
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.MessageDialog
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper

class MessageDialogRVAdapter : ListAdapter<MessageDialog, MessageDialogHolder>(MessageDiffUtil()) {
    // 1, 2: image messages; 3, 4: text messages. Source 2 uses the user layout (2, 4).
    override fun getItemViewType(position: Int): Int {
        // contentType 2 picks the image types and every other contentType picks the text types.
        // For example, contentType 2 with source 1 gives 1, and contentType 1 with source 2 gives
        // 4.
        return if (getItem(position).contentType == 2) if (getItem(
                position
            ).source == 2
        ) 2
        else 1
        else if (getItem(position).source == 2
        ) 4
        else 3
    }

    private var listener: ProblemMessagesRVAdapter.IMessageListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageDialogHolder {
        val view: View = when (viewType) {
            // getItemViewType only returns 1 to 4, so the else branch throws only if the two
            // methods stop agreeing.
            2, 4 -> LayoutInflater.from(
                parent.context
            ).inflate(R.layout.item_problem_user_message, parent, false)

            1, 3 -> LayoutInflater.from(
                parent.context
            ).inflate(R.layout.item_problem_clinic_message, parent, false)

            else -> throw RuntimeException("Item type $viewType not found")
        }
        return MessageDialogHolder(view)
    }

    override fun onBindViewHolder(holder: MessageDialogHolder, position: Int) {
        holder.mItem = getItem(position)
        // Loading is set first because a recycled holder may still carry the previous row's state
        // and progress bar.
        holder.isLoading = true
        updateHolderPbLoadingState(holder)
        if (holder.mItem!!.contentType == 2) {
            holder.mContentView.visibility = View.GONE
            holder.mImage.visibility = View.VISIBLE
            val bitmap = holder.mItem!!.getBitmap(
                holder.mContentView
                    .context
            )
            if (bitmap != null) {
                holder.mImage.setAdjustViewBounds(false)
                holder.mImage.setImageBitmap(bitmap)
                holder.isLoading = false
                updateHolderPbLoadingState(holder)
            } else {
                holder.isLoading = true
                // The worker thread applies the result only if the holder still holds a message
                // with the same messageId. This keeps a holder rebound to another message in the
                // meantime from being overwritten.
                val thread = Thread(Runnable {
                    if (listener != null) {
                        val message: MessageDialog = listener!!.imageLoadingTask(
                            holder.mItem, position
                        )
                        if (holder.mItem != null && holder.mItem!!.messageId == message.messageId) {
                            holder.mItem = message
                            holder.mImage.setAdjustViewBounds(false)
                            holder.isLoading = false
                            listener!!.editItem(position, message)
                        }
                    }
                })
                thread.start()
                // The placeholder is set right after the thread starts, with adjustViewBounds on,
                // and it stays until editItem leads to a rebind.
                holder.mImage.setImageResource(R.drawable.ic_no_photo)
                holder.mImage.setAdjustViewBounds(true)
            }
        } else {
            holder.isLoading = false
            updateHolderPbLoadingState(holder)
            holder.mContentView.visibility = View.VISIBLE
            holder.mImage.visibility = View.GONE
            holder.mContentView
                    .setText(holder.mItem!!.message)
        }
        // The label is the time, two spaces, then the short dotted date. dateTime!! throws if no
        // helper is returned for the message's dateTime.
        val dateTime: DateTimeHelper? = MessageDialog.Companion.getDateTimeHelper(
            holder.mItem!!.dateTime
        )
        holder.mDateTime
                .setText(dateTime!!.getTime() + "  " + dateTime.getShortDottedDate())
        if (holder.mItem!!.readed) {
            holder.mRead
                .setImageResource(R.drawable.ic_read)
        } else {
            holder.mRead
                .setImageResource(R.drawable.ic_unread)
            // Only source 1 messages are reported as read. Every bind of such a message while
            // readed is still false calls onMessageRead again.
            if (holder.mItem!!.source == 1) {
                if (listener != null) {
                    listener!!.onMessageRead(holder.mItem, position)
                }
            }
        }
    }

    private fun updateHolderPbLoadingState(holder: MessageDialogHolder) {
        holder.mPb.visibility =
            if (holder.isLoading) View.VISIBLE else View.GONE
    }
}
