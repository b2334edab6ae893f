/*
 * Lists doctors in a RecyclerView and highlights the current filter text in each name. Under the
 * name it shows up to five of the doctor's services whose names contain the filter. The filter is
 * read from filterFlow's value only at bind time, so a new filter shows only after items are
 * rebound. Row clicks pass the bound model to onDoctorItemClick.
 */
package ru.jalnezo.simedpatientcommon.adapters

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.MutableStateFlow
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel
import java.util.Locale

class DoctorListAdapter(val diffUtil: DiffUtil.ItemCallback<DoctorModel>) :
    ListAdapter<DoctorModel, DoctorListAdapter.ViewHolder>(diffUtil) {

    /**
     * While this is null, row clicks do nothing.
     */
    var onDoctorItemClick: ((model: DoctorModel) -> Unit)? = null
    var filterFlow: MutableStateFlow<String>? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DoctorListAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context)

        return ViewHolder(v.inflate(R.layout.item_doctor, parent, false))
    }

    override fun onBindViewHolder(
        holder: DoctorListAdapter.ViewHolder,
        position: Int
    ) {

        val const = getItem(position)
        val textColor = holder.itemView.context.resources.getColor(R.color.colorPrimary)
        var name = const.name
        filterFlow?.value?.let { filter ->
            if (filter.isNotBlank()) {
                // The whole name is lowercased before replacing, and each match becomes the
                // uppercase filter in bold colorPrimary. For example, "Ivanova Anna" with filter
                // "an" becomes "iv<b>AN</b>ova <b>AN</b>na" inside font tags.
                name = name.lowercase().replace(
                    filter.lowercase(),
                    "<font color=\"${textColor}\"><b>" + filter.uppercase(Locale.getDefault()) + "</b></font>"
                )
            }
        }
        if (filterFlow?.value.isNullOrBlank()) {
            holder.tvMatchService.visibility = View.GONE
        } else {
            // This holds one boolean per service, so it is empty only when the doctor has no
            // services, not when none match. The no-match case is handled by the check on list
            // below.
            val listMatchService = const.service?.map { model ->
                model.name.lowercase().contains(filterFlow?.value.toString().lowercase())
            }
            if (listMatchService.isNullOrEmpty()) {
                holder.tvMatchService.visibility = View.GONE
            } else {
                // Matches after the fifth become empty strings and are dropped before joining with
                // <br>, so at most five service lines appear.
                val list = const.service?.filter { model ->
                    model.name.contains(filterFlow?.value.toString(), true)
                }?.mapIndexed { i, item ->
                    if (i < 5)
                        item.name.lowercase().replace(
                            filterFlow?.value.toString().lowercase(),
                            "<font color=\"${textColor}\"><b>" + filterFlow?.value.toString()
                                .uppercase() + "</b></font>"
                        )
                    else
                        ""
                }
                holder.tvMatchService.text = Html.fromHtml(
                    list?.filterNot { item -> item == "" }?.joinToString(separator = "<br>") ?: ""
                )
                // list is empty only when no service name contains the filter.
                if (list.isNullOrEmpty()) {
                    holder.tvMatchService.visibility = View.GONE
                } else {
                    holder.tvMatchService.visibility = View.VISIBLE
                }
            }
        }
        holder.nameView.text = Html.fromHtml(name)

        /**
         * Click list
         * **/

        holder.layoutClick.setOnClickListener {
            // Passes the model that was captured when this row was bound.
            onDoctorItemClick?.invoke(const)
        }
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val nameView: TextView = v.findViewById(R.id.comm_doctoritem_tv_text)
        val layoutClick: LinearLayout = v.findViewById(R.id.layout_click)
        val tvMatchService: TextView = v.findViewById(R.id.tv_match_service)
    }
}
