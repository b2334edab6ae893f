/*
 * Supplies the service list for one doctor, narrowed by typed text, from a ServiceRepository that
 * loads over HTTP. init starts the repository loader and three coroutines on Dispatchers.IO: one
 * follows doctorId, one follows filterText and one follows the repository's service flow. All
 * three post into the same LiveData, so the last one to emit decides what observers see. Nothing
 * is posted while doctorId is 0.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicServices

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ServiceRepository
import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel

class ClinicServicesViewModel(application: Application) : AndroidViewModel(application) {



    private val _services = MutableLiveData<List<ServiceModel>>()
    val services: LiveData<List<ServiceModel>> = _services

    private val _exception = MutableLiveData<String>()
    val exception: LiveData<String> = _exception

    /**
     * A StateFlow emits its current value to each new collector and skips values equal to the last
     * one, so setting the same text twice does not filter again.
     */
    val filterText = MutableStateFlow("")
    val doctorId = MutableStateFlow(0)

    @JvmField
    var SelectedService: ServiceModel? = null


    internal val serviceRepository = ServiceRepository(application)





    /**
     * Each call launches another collector, so calling this again posts every list once more.
     */
    fun observe() {
        viewModelScope.launch(Dispatchers.IO) {
            doctorId.collect { oId ->
                if(oId != 0) {
                    _services.postValue(serviceRepository.getService(oId))
                }
            }
        }
    }

    init {
        startHttpLoadingIfNotLoaded()
        // Специальность экрана задаётся после создания модели: её услуги загружаются при смене doctorId.
        observe()
    }

    fun startHttpLoadingIfNotLoaded() {
        serviceRepository.startHttpLoader()
        viewModelScope.launch(Dispatchers.IO) {
            filterText.collect {
                // Пока специальность не задана (0), списка нет: его отдаст observe().
                if (doctorId.value == 0) return@collect
                val list = serviceRepository.getService(doctorId.value).filter {
                    // Matching ignores case. An empty filter keeps every service with a non-null
                    // name, because "" is contained in any string.
                    it?.name?.contains(filterText.value, true) == true
                }
                _services.postValue(list)
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            serviceRepository.service.collect { list ->
                if(list.isNotEmpty() && doctorId.value != 0) {
                    // The full repository list is narrowed only by doct_id, without the filter
                    // text. An empty list is skipped, so it never clears what is already shown.
                    _services.postValue(list.filter { it != null && it.doct_id == doctorId.value })
                }
            }
        }
    }


}
