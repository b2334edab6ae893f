/*
 * Holds the views of one correspondence row, looked up once in the constructor so binding code
 * reads them as plain fields. @JvmField exposes each one to Java as a public field without
 * getters. The binding code decides which of text, image and progress bar to show and fills in the
 * date and read mark.
 */
package ru.jalnezo.simedpatientcommon.adapters.holder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.MessageDialog

/**
 * Строка переписки (item_problem_user_message / item_problem_clinic_message): текст или
 * изображение, дата и отметка о прочтении.
 */
class MessageDialogHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField
    var mItem: MessageDialog? = null

    /**
     * Пока true, вместо содержимого крутится индикатор загрузки.
     */
    @JvmField
    var isLoading = false

    @JvmField
    val mContentView: TextView = view.findViewById(R.id.tv_message_content)

    @JvmField
    val mImage: ImageView = view.findViewById(R.id.iv_message_image)

    @JvmField
    val mDateTime: TextView = view.findViewById(R.id.tv_message_date)

    @JvmField
    val mRead: ImageView = view.findViewById(R.id.iv_message_read)

    @JvmField
    val mPb: ProgressBar = view.findViewById(R.id.pb_message_loading)
}
