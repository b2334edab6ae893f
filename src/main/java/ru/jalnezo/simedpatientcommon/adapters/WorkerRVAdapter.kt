/*
 * Lists workers as rows with a logo, name, specialization, qualification, the age group they work
 * with, and the nearest free appointment day. Each bind resets the row and then starts a
 * WorkerFreeDayHTTPLoader for that worker. The loader's callback writes the nearest-day text only
 * if the holder is still bound to the same worker object, because rows are recycled while loads
 * are running. The info and record buttons forward the worker to listeners set from outside.
 */
package ru.jalnezo.simedpatientcommon.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.adapters.itemDiffCallback.WorkersItemDiffCallback
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerFreeDayHTTPLoader
import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper

/**
 * selectionId and branchId are passed unchanged to every free-day loader started in
 * onBindViewHolder.
 */
class WorkerRVAdapter(
    private val context: Context,
    selectionId: Int,
    val branchId: Int
) :
    ListAdapter<WorkerDataModel, WorkerRVAdapter.ViewHolder>(WorkersItemDiffCallback()) {
    var onWorkerInfoClickListener: OnWorkerInfoClickListener? = null
    /**
     * This listener must be set through setOnWorkerReceptionRecordClickListener before any record
     * button is tapped, because the click handler dereferences it with !!.
     */
    private var onWorkerReceptionRecordClickListener: OnWorkerReceptionRecordClickListener? =
        null
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var mOnItemClickListener: AdapterView.OnItemClickListener? = null

    internal val df: SimpleDateFormat = SimpleDateFormat("dd.MM.yyyy")
    private var selectionSpecializationId = selectionId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_worker, parent, false)
        return ViewHolder(itemView, this)
    }

    protected val TAG: String = "WorkerDataRVAdapter"

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val item = getItem(position)
        // A logo failure is only logged, so the row still binds. A null logo leaves the layout's
        // default image.
        holder.imageView.setImageDrawable(holder.defaultImage)
        try {
            // Any exception here, including a failure to decode, is caught below and only printed,
            // and the row keeps the default image it was reset to.
            val logo = item.GetLogoNotDefault(context, false)
            if (logo != null) {
                holder.imageView.setImageBitmap(logo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        holder.nameView.text = item.GetFIO()
        val specialization = item.specialization
        // The specialization text is set below even when the view is hidden, so a recycled row
        // never keeps an old value.
        if (StringHelper.IsNullOrWhiteSpace(specialization)) {
            holder.doctorView.visibility = View.GONE
        } else {
            holder.doctorView.visibility = View.VISIBLE
        }
        holder.doctorView.text = specialization
        if (StringHelper.IsNullOrWhiteSpace(item.qualification)) {
            holder.qualificationView.visibility = View.GONE
        } else {
            holder.qualificationView.visibility = View.VISIBLE
        }
        holder.qualificationView.text = item.qualification
        // Both button handlers are rebound on each bind, so they always act on the worker now
        // shown in this row.
        holder.btnInfoView.setOnClickListener { view -> onItemHolderClick(item) }
        holder.btnReceptionView.setOnClickListener { onWorkerReceptionRecordClickListener!!.onRecordCLick(item) }
        // A null workWith clears the text.
        if (item.workWith != null) {
            holder.withAdult.text = item.workWith
        } else {
            holder.withAdult.text = ""
        }
        // boundItem is set before the loader starts so the callback can tell whether this holder
        // still shows the same worker.
        holder.boundItem = item
        // The nearest-day text is cleared so a recycled row does not show the previous worker's
        // day while the new load runs.
        holder.nearestAppointment.text = ""
        // Shows the nearest free day once the loader has fetched it for this worker
        val onWorkerFreeDay: OnSimpleProcessingChangesListener<WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse> =
            object : OnSimpleProcessingChangesListener<WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse>() {
                override fun onPostExecute(result: WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse?) {
                    // This is a reference check, not equals. A holder rebound to any other worker
                    // object skips the update. The result argument is not read, and the text is
                    // built from item.freeDay.
                    if (holder.boundItem === item) {
                        holder.nearestAppointment.text = getWorkerAppointmentText(item)
                    }
                }
            }
        // Every bind starts a new request, so scrolling a worker back into view fetches its free
        // day again. The last argument is 0.
        WorkerFreeDayHTTPLoader(
            context,
            onWorkerFreeDay,
            item,
            branchId,
            selectionSpecializationId,
            0
        ).execute()
    }

    private fun getWorkerAppointmentText(worker: WorkerDataModel): String {
        // A null freeDay or the value "-1" gives the "no appointments soon" message. Any other
        // value is appended after "Ближайшая запись на".
        if (worker.freeDay != null && worker.freeDay != "-1") {
            return "Ближайшая запись на " + worker.freeDay
        }
        return "Записи на ближайшее время нет"
    }

    fun setOnItemClickListener(onItemClickListener: AdapterView.OnItemClickListener?) {
        this.mOnItemClickListener = onItemClickListener
    }


    fun setOnWorkerReceptionRecordClickListener(onWorkerReceptionRecordClickListener: OnWorkerReceptionRecordClickListener?) {
        this.onWorkerReceptionRecordClickListener = onWorkerReceptionRecordClickListener
    }

    private fun onItemHolderClick(worker: WorkerDataModel) {

        // Info taps are ignored while onWorkerInfoClickListener is null.
        if (onWorkerInfoClickListener != null) {
            onWorkerInfoClickListener!!.onInfoCLick(worker)
        }
    }

    /**
     * Looks up every row view once when the holder is created, so binds only set values.
     */
    inner class ViewHolder(itemView: View, var mAdapter: WorkerRVAdapter) :
        RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById<View>(R.id.comm_workeritem_imageView) as ImageView
        /**
         * The drawable is captured at inflation, before any bind sets a bitmap, so it is the
         * layout's own image that each bind restores.
         */
        val defaultImage: Drawable? = imageView.drawable
        /**
         * This is the worker the holder was last bound to, compared by the free-day callback.
         */
        var boundItem: WorkerDataModel? = null
        val nameView: TextView = itemView.findViewById<View>(R.id.comm_workeritem_fio) as TextView
        val doctorView: TextView = itemView.findViewById<View>(R.id.comm_workeritem_services) as TextView
        val withAdult: TextView = itemView.findViewById<View>(R.id.comm_workeritem_with_adult) as TextView
        val qualificationView: TextView = itemView.findViewById<View>(R.id.comm_workeritem_qualification) as TextView
        val nearestAppointment: TextView = itemView.findViewById<View>(R.id.nearest_appointment) as TextView
        val btnReceptionView: Button = itemView.findViewById<View>(R.id.andromeda_workeritem_btn_reception) as Button
        val btnInfoView: Button = itemView.findViewById<View>(R.id.andromeda_workeritem_btn_info) as Button

    }

    /**
     * Receives the worker whose record button was tapped.
     */
    interface OnWorkerReceptionRecordClickListener {
        fun onRecordCLick(worker: WorkerDataModel)
    }

    /**
     * Receives the worker whose info button was tapped.
     */
    interface OnWorkerInfoClickListener {
        fun onInfoCLick(worker: WorkerDataModel)
    }

    companion object {
        const val MAX_POOL_SIZE: Int = 20
    }
}
