/*
 * Loads a clinic's doctors through async HTTP loaders and exposes the outcome as LiveData for a
 * screen to observe. Each StartHttpLoadingIfNotLoaded overload records medorgId and starts a
 * loader that gets this view model as its listener. The loader then calls onPreExecute, followed
 * by onPostExecute, onCancelled or onError. Every callback uses postValue, so callbacks may arrive
 * on any thread. The filter text is only held here for observers and does not filter the list.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicServices

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import java.util.Collections

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ServiceRepository
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel

class ClinicDoctorsViewModel(application: Application) : AndroidViewModel(application), OnAsynchronousProcessingChangesListener<List<DoctorModel>> {

    private val serviceRepository = ServiceRepository(application)

    //Результат с vм
    private val _doctors = MutableLiveData<List<DoctorModel>>()
    @JvmField
    val doctors: LiveData<List<DoctorModel>> = _doctors

    private val _isLoading = MutableLiveData<Boolean>()
    @JvmField
    val isLoading: LiveData<Boolean> = _isLoading

    private val _exception = MutableLiveData<String>()
    var exception: LiveData<String> = _exception

    private val _filterText = MutableLiveData<String>()
    val filterText: LiveData<String> get() = _filterText


    var medorgId: Int = 0
        private set
    private var doctorId: Int = 0

    @JvmField
    var SelectedDoctor: DoctorModel? = null


    fun setFilterText(text: String) {
        _filterText.postValue(text)
    }

    /**
     * Despite the name, a new loader starts on every call, and the result is always true.
     */
    fun StartHttpLoadingIfNotLoaded(context: Context, medorgId: Int, requestId: Int): Boolean {
        this.medorgId = medorgId

        AsyncDoctorsHTTPLoader(context, this, medorgId, requestId).execute()

        return true
    }

    fun StartHttpLoadingIfNotLoaded(context: Context, medorgId: Int, branchId: Int, requestId: Int): Boolean {
        this.medorgId = medorgId

        AsyncBranchDoctorsHTTPLoader(context, this, medorgId, branchId, requestId).execute()

        return true
    }

    override fun doInBackground() {
    }

    /**
     * Clears the previous error so a stale message is not shown while the new load runs.
     */
    override fun onPreExecute() {
        _isLoading.postValue(true)
        _exception.postValue("")
    }

    override fun onPostExecute(result: List<DoctorModel>?) {
        // A null result ends loading and posts no doctors.
        if(result == null) { _isLoading.postValue(false); return }

        // Sorts by name, with a null name compared as an empty string, so it comes first; e.g.
        // [null, "Ivanova", "Abramov"] becomes [null, "Abramov", "Ivanova"].
        Collections.sort(result) {a, b ->
            (a.name ?: "").compareTo(b.name ?: "")
        }
        _isLoading.postValue(false)
        _doctors.postValue(result)
    }



    override fun onCancelled() {
        _isLoading.postValue(false)
    }

    override fun onError(ex: Exception) {
        _isLoading.postValue(false)
        // ex.message can be null, and that null is posted as the error.
        _exception.postValue(ex.message)
    }
}
