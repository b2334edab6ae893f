/*
 * Keeps a name-sorted list of clinic services in a StateFlow backed by the local database.
 * startHttpLoader fetches services over HTTP, and a non-null result reaches saveBD through
 * listener. saveBD syncs the database with that result on an IO coroutine, then republishes the
 * list from the database. Per-doctor services are read straight from the database.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.AsyncServiceHTTPLoader
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel

class ServiceRepository(private val mContext: Context) {
    private val db = DBHelper(mContext)
    /**
     * Seeded from the database while the object is built, sorted by name ignoring case, so
     * collectors get stored data before any network result.
     */
    private val _service = MutableStateFlow(db.services.sortedWith(
        compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }))
    val service: StateFlow<List<ServiceModel>> = _service.asStateFlow()
    private val scope =  CoroutineScope(Dispatchers.Default)

    fun startHttpLoader(){
        ReceptionServicesHTTPLoader(mContext, listener, DataPathDefault.clinicIdLoadFromXml(mContext)).execute()
    }

    @Synchronized
    fun saveBD(its: List<ServiceModel>) {
        // Adds services missing from the database and removes those no longer returned
        scope.launch(Dispatchers.IO) {
            // Returning early on an empty result means an empty response never deletes the stored
            // services.
            if (its.isEmpty()) return@launch
            val hs: HashSet<Int> = db.hashSetServices
            for (its1 in its.toSet()) {
                val doctor: ServiceModel? = db.getService(its1.id)
                // Example: stored ids {1,2,3} and incoming {2,4}: 2 is removed from hs and kept, 4
                // is added, and 1 and 3 stay in hs and are deleted below.
                if (!hs.remove(its1.id) && doctor == null) {
                    db.addService(its1)
                }
            }
            for (id in hs) db.removeService(id)
            _service.value = db.services.sortedWith(
                compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
        }
    }

    val listener: OnAsynchronousProcessingChangesListener<Array<ServiceModel>?> =
        object : OnAsynchronousProcessingChangesListener<Array<ServiceModel>?> {
            // A null result leaves both the database and the flow unchanged.
            override fun onPostExecute(mass: Array<ServiceModel>?) {
                if (mass != null) {
                    saveBD(mass.asList())
                }
            }

            override fun doInBackground() {}
            override fun onError(ex: Exception) {}
            override fun onPreExecute() {}
            override fun onCancelled() {}
        }

    val doctorListener: OnAsynchronousProcessingChangesListener<Array<ServiceModel>?> =
        object : OnAsynchronousProcessingChangesListener<Array<ServiceModel>?> {
            override fun onPostExecute(mass: Array<ServiceModel>?) {}
            override fun doInBackground() {}
            override fun onError(ex: Exception) {}
            override fun onPreExecute() {}
            override fun onCancelled() {}
        }

    fun getService(doctorId: Int): ArrayList<ServiceModel> = db.getServiceDoctor(doctorId)

    fun startHttpLoading(doctorId: Int, branchId: Int){
        // The results of this load go only to doctorListener, whose callbacks do nothing here.
        AsyncServiceHTTPLoader(mContext, doctorListener, DataPathDefault.clinicIdLoadFromXml(mContext), doctorId, 0, 0, branchId).execute()
    }
}
