/*
 * Converts a directory WorkerDataModel into the WorkersHTTPLoader.WORKER used by the booking
 * chain, copying the descriptive fields one to one.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection

import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel

/**
 * Карточка специалиста из справочника -> специалист цепочки записи.
 */
object WorkerMapper {
    fun modelToHtpp(model: WorkerDataModel): WorkersHTTPLoader.WORKER {
        val worker = WorkersHTTPLoader.WORKER()
        worker.id = model.workerId
        worker.name = model.GetFIO()
        worker.specialization = model.specialization
        worker.qualification = model.qualification
        worker.description = model.description
        worker.services = model.services
        worker.workWith = model.workWith
        worker.photo = model.photo
        worker.onlyPrepaid = model.recordPrepaidOnly
        // Null doctor or branch lists are skipped. Otherwise their ids are appended to the new
        // worker's lists in source order.
        model.doctors?.forEach { worker.DOCT_IDs.add(it.id) }
        model.branchIDs?.let { worker.BRA_IDs.addAll(it) }
        return worker
    }
}
