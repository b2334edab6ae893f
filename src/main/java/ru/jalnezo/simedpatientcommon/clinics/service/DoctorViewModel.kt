/*
 * Keeps a searchable list of a branch's doctors. load starts the worker, doctor and service
 * loaders and watches worker state. The First and PostHttp states go to result, which gathers
 * doctors from the workers, gives each one its services and stores the set in doctors. It then
 * emits that set, narrowed by the current filter, to doctorsFlow. A separate collector repeats the
 * matching against the stored set each time filter changes.
 */
package ru.jalnezo.simedpatientcommon.clinics.service

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ServiceRepository
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel
import ru.jalnezo.simedpatientcommon.core.repository.DoctorRepository
import ru.jalnezo.simedpatientcommon.core.repository.WorkerRepository

class DoctorViewModel(application: Application) : AndroidViewModel(application) {

    private val workerRepository = WorkerRepository(application)
    private val doctorRepository = DoctorRepository(application)
    private val serviceRepository = ServiceRepository(application)

    /**
     * Starts as an empty list; both the filter collector and result emit to it.
     */
    val doctorsFlow: MutableStateFlow<List<DoctorModel>> = MutableStateFlow(arrayListOf())
    val filter = MutableStateFlow<String>("")
    /**
     * The latest set published by result. The filter collector reads it, so a filter change made
     * before any doctors arrive yields an empty list.
     */
    var doctors : HashSet<DoctorModel> = hashSetOf<DoctorModel>()

    init {
        setObserverFiler()
    }



    // Re-emits the doctors whose name or any service name matches the filter text
    private fun setObserverFiler(){
        viewModelScope.launch(Dispatchers.IO) {
            // filter is a StateFlow, so collect first receives the current text and afterwards
            // only changed values; an empty text matches every doctor.
            filter.collect{ filter ->
                val new = mutableListOf<DoctorModel>()
                doctors.forEach { doctor ->
                    if(doctor.name.contains(filter,true)){
                        new.add(doctor)
                    }else{
                        for (service in doctor.service) {
                            if (service.name.contains(filter,true)){
                                new.add(doctor)
                                // Stops after the first matching service so a doctor is added
                                // once.
                                break
                            }
                        }
                    }
                }
                doctorsFlow.emit(new)

            }
        }
    }

    fun result(workersList: List<WorkerDataModel>) {
        // An empty worker list leaves doctors and doctorsFlow unchanged.
        if (workersList.isEmpty()) {
            return
        }
       viewModelScope.launch(Dispatchers.IO) {
           // Replaced rather than cleared. The HashSet drops doctors repeated across workers, by
           // DoctorModel equality.
           // Собирается в свой набор: два ответа (БД и сервер) могут обрабатываться одновременно.
           val doctors = hashSetOf<DoctorModel>()
           workersList.forEach { workerData ->
               workerData.doctors.forEach {  doctor->
                   doctors.add(doctor)
               }
           }

           doctors.forEach { doctorData->
                val list = serviceRepository.service.value.filter { it?.doct_id == doctorData.id }
               doctorData.service = list
           }
           this@DoctorViewModel.doctors = doctors
           // An empty set emits nothing, so the previous list stays on screen.
           if (doctors.size > 0) {
               // With a non-empty filter the doctors matching the current filter text are emitted.
               if (filter.value.length == 0){
                   doctorsFlow.emit(doctors.toList())
               } else {
                   val text = filter.value
                   // Same rule as the filter collector: text "car" keeps a doctor named "Carter"
                   // or one with a "Cardiology" service.
                   doctorsFlow.emit(doctors.filter { doctor -> doctor.name.contains(text, true) || doctor.service.any { it.name.contains(text, true) } })
               }
           }
       }
    }

    private var stateJob: Job? = null

    fun load(branchId: Int) {
        doctorRepository.httpLoader()
        workerRepository.networkUpdateWorker(branchId)
        serviceRepository.startHttpLoader()
        // Cancelling the previous collector keeps repeated load calls from stacking collectors
        // that would each call result.
        stateJob?.cancel()
        stateJob = viewModelScope.launch(Dispatchers.Default) {
            workerRepository.state.collect {
                when (it) {
                    is WorkerRepository.State.First -> {
                        result(it.workers)
                    }

                    is WorkerRepository.State.PostHttp -> result(it.workers)
                    else -> Unit
                }
            }
        }


    }
}
