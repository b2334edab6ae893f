/*
 * Loads a branch's workers and doctors from local storage, refreshes them from the network, and
 * publishes the results as LiveData. startHTTPLoadingIfNotExist records the branch, posts cached
 * data through initStartValue, asks both repositories to update, then collects worker repository
 * states in one job that is replaced on each call. Every result goes through saveValue, which
 * drops it unless its branch still equals branchId, so an earlier branch's late result cannot
 * overwrite the current one.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel
import ru.jalnezo.simedpatientcommon.core.repository.DoctorRepository
import ru.jalnezo.simedpatientcommon.core.repository.WorkerRepository

class WorkersViewModel(application: Application) : AndroidViewModel(application) {

    var branchId = MutableStateFlow(0)
    val workers = MutableLiveData<List<WorkerDataModel>>()
    val isLoading = MutableLiveData<Boolean>()
    val exception = MutableLiveData<Exception>()
    val selectedWorker = MutableLiveData<WorkerDataModel>()
    @JvmField
    var selectedDoctorIndex = MutableLiveData(0)
    val doctors = MutableLiveData<List<DoctorModel>>()
    @JvmField
    var predefinedDoctorId: Int = 0
    var clinicId = 0
    private val workerRepository = WorkerRepository(application.baseContext)
    private val doctorRepository = DoctorRepository(application.baseContext)
    private var stateJob: Job? = null

    // A result only counts if it belongs to the currently selected branch
    private fun isActualResult(httpBranch: Int): Boolean {
        return httpBranch == branchId.value
    }

    /**
     * Uses postValue because callers run on Dispatchers.IO. For branch 0 doctors come from the
     * doctor repository; otherwise they are the deduplicated union of every worker's doctors.
     */
    fun saveValue(httpBranchId: Int, mWorker: List<WorkerDataModel>) {
        if (!isActualResult(httpBranchId)) {
            return
        }
        workers.postValue(mWorker)
        if (httpBranchId != 0) {
            doctors.postValue(getAllDoctors(mWorker))
        } else {
            doctors.postValue(doctorRepository.getDoctor())
        }

        isLoading.postValue(false)
    }

    //network
    fun startHTTPLoadingIfNotExist(branchId: Int = 0) {
        // Must be set before any load starts, because isActualResult compares each result against
        // this value.
        this.branchId.value = branchId
        initStartValue(branchId)

        workerRepository.networkUpdateWorker(branchId)
        doctorRepository.httpLoader()

        // Cancelling the previous collector keeps only one job reacting to repository states; the
        // new job captures the new branchId.
        stateJob?.cancel()
        stateJob = viewModelScope.launch(Dispatchers.IO) {
            workerRepository.state.collect { state ->
                when (state) {
                    is WorkerRepository.State.Empty -> {
                        isLoading.postValue(true)
                    }
                    is WorkerRepository.State.First -> {
                        // Both First and PostHttp reread the database rather than using a network
                        // payload, so the database is the only data source for saveValue.
                        val result = workerRepository.getWorkerWithDb(branchId)
                        saveValue(
                            branchId,
                            result
                        )
                    }
                    is WorkerRepository.State.PostHttp -> {
                        saveValue(branchId, workerRepository.getWorkerWithDb(branchId))
                    }
                    is WorkerRepository.State.Error -> {
                        isLoading.postValue(false)
                        // Toasts need a Looper thread
                        withContext(Dispatchers.Main) {
                            Toast
                                .makeText(getApplication(), "Ошибка загрузки", Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
            }
        }
    }

    private fun initStartValue(branchId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = workerRepository.getWorkerWithDb(branchId)
            val resultDoctor = doctorRepository.getDoctor()
            saveValue(branchId, result)
            // Runs after saveValue has posted false, so an empty worker or doctor cache turns the
            // loading flag back on until a network state arrives.
            if (result.isEmpty() || resultDoctor.isEmpty()) {
                isLoading.postValue(true)
            }
        }
    }

    interface IDoctorsView {

        fun onStartLoading()
        fun onStopLoading(message: String?)
    }

    var view: IDoctorsView? = null

    private fun getAllDoctors(workers: List<WorkerDataModel>): List<DoctorModel> {
        // A HashSet removes doctors shared by several workers, so deduplication depends on
        // DoctorModel equality; workers with null doctors add nothing.
        val resultSet = HashSet<DoctorModel>()
        for (model in workers) {
            model.doctors?.let {
                for (doctor in it) {
                    resultSet.add(doctor)
                }
            }
        }
        return resultSet.toList().sortedBy { it.name }
    }
}
