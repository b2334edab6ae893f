/*
 * Caches the four views of one service row at construction, so binding code sets name, code and
 * price and reaches the row container without repeated lookups.
 */
package ru.jalnezo.simedpatientcommon.adapters.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.jalnezo.simedpatientcommon.R

/**
 * Строка услуги (item_service): название, код, стоимость; нажимается вся строка.
 */
class ServiceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameView: TextView = itemView.findViewById(R.id.comm_serviceitem_tv_name)
    val codeView: TextView = itemView.findViewById(R.id.comm_serviceitem_tv_code)
    val priceView: TextView = itemView.findViewById(R.id.comm_serviceitem_tv_price)
    val constrainLayout: View = itemView.findViewById(R.id.comm_serviceitem_layout)
}
