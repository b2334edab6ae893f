/*
 * Fetches the clinic's doctor list, stores it in the local database and notifies observers.
 * httpLoader starts the request, and its listener passes a non-null result to httpUpdate.
 * httpUpdate inserts every doctor on an IO coroutine, then emits PostHttp on state and posts a
 * Unit on updateDoctorLD. getDoctor reads the database directly, so it returns the loaded doctors
 * only after that signal.
 */
package ru.jalnezo.simedpatientcommon.core.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.AsyncDoctorsHTTPLoader
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel

class DoctorRepository(private val mContext: Context) {

    /**
     * Starts as Empty and, in this class, changes only after a loaded list has been written to the
     * database.
     */
    private val _state = MutableStateFlow<State>(State.Empty)
    val state = _state.asStateFlow()

    sealed class State {
        object Empty : State()
        data class First(val workers: List<WorkerDataModel>) : State()
        data class PostHttp(val workers: List<DoctorModel>) : State()
        object Error : State()
    }

    private val _updateDoctorLD = MutableLiveData<Unit>()

    val updateDoctorLD: LiveData<Unit>
        get() = _updateDoctorLD

    private val db = DBHelper(mContext)

    private val scope = CoroutineScope(Dispatchers.IO)

    private val listener = object : OnAsynchronousProcessingChangesListener<List<DoctorModel>> {

        override fun onPostExecute(result: List<DoctorModel>?) {

            // A null result is dropped, so state and the database stay as they were.
            result?.let { httpUpdate(it) }
        }
        override fun doInBackground() {}
        override fun onError(ex: Exception?) {}
        override fun onCancelled() {}
        override fun onPreExecute() {}
    }

    fun getDoctor() = db.getDoctors()

    private fun httpUpdate(
        doctors: List<DoctorModel>,
    ) {
        scope.launch {
            // Справочник врачей (специальностей) — в БД: по нему читаются врачи сотрудников.
            doctors.forEach { db.addDoctor(it) }
            // Emitted after the insert loop, so a collector that reads the database finds every
            // doctor already stored.
            _state.emit(State.PostHttp(doctors))
            // Uses postValue rather than setValue because this coroutine runs on an IO thread.
            _updateDoctorLD.postValue(Unit)
        }
    }

    fun httpLoader() {
        AsyncDoctorsHTTPLoader(
            mContext,
            listener,
            DataPathDefault.clinicIdLoadFromXml(mContext)
        ).execute()
    }
}
