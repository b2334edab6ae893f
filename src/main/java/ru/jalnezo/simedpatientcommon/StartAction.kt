/*
 * Starts loading the worker, service and doctor directories in the background, on an IO-dispatcher
 * coroutine scope that each instance creates for itself.
 */
package ru.jalnezo.simedpatientcommon

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ServiceRepository
import ru.jalnezo.simedpatientcommon.core.repository.DoctorRepository
import ru.jalnezo.simedpatientcommon.core.repository.WorkerRepository

class StartAction(val context: Context) {
    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    fun startRepositoryLoader(){
        // The three loads run one after another inside a single coroutine. Workers are requested
        // for the branch id read from DataPathDefault.
        scope.launch {
            val clinic = DataPathDefault.branchIdLoadFromXml(context)
            WorkerRepository(mContext = context).networkUpdateWorker(branchId = clinic)//Загружаем список работников
            ServiceRepository(context).startHttpLoader()//Загрузка справочника услуги
            DoctorRepository(context).httpLoader()//Загрузка списка врачей
        }
    }
}
