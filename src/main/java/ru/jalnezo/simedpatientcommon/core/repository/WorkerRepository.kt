/*
 * Keeps the local worker tables in step with the server and reports progress through state.
 * networkUpdateWorker first emits the cached workers for a branch as First, then asks
 * WorkersHTTPManager for the server list. On a non-null result, each worker is inserted or updated
 * and its branch and doctor links are written. The list is then re-read from the database and
 * emitted as PostHttp, while a null result sets Error.
 */
package ru.jalnezo.simedpatientcommon.core.repository

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.businessLogic.WorkersHTTPManager
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel

class WorkerRepository(private val mContext: Context) {

    private val _stateWorker = MutableStateFlow<State>(State.Empty)
    val state = _stateWorker.asStateFlow()

    sealed class State {
        object Empty : State()
        data class First(val workers: List<WorkerDataModel>) : State()
        data class PostHttp(val workers: List<WorkerDataModel>) : State()
        object Error : State()
    }

    private val db = DBHelper(mContext)
    private val workersHTTPManager: WorkersHTTPManager = WorkersHTTPManager.getInstance(mContext)

    private val scope = CoroutineScope(Dispatchers.Default)

    val TAG = "WorkerRepository"

    /**
     * A branchId of 0 returns every stored worker; any other value returns only workers linked to
     * that branch.
     */
    fun getWorkerWithDb(
        branchId: Int,
    ) : List<WorkerDataModel> =  if (branchId == 0) {
        db.getWorker()
    } else {
        db.getWorkerBranchForBranch(branchId)
    }

    fun networkUpdateWorker(branchId: Int) {
        scope.launch(Dispatchers.IO) {
            val workers = getWorkerWithDb(branchId)
            // An empty cache emits nothing, so state keeps its previous value until the HTTP
            // result arrives.
            if (workers.isNotEmpty()) {
                _stateWorker.emit(State.First(workers))
            }
        }

        val asyncWorkerHttpListener = object : OnAsynchronousProcessingChangesListener<WorkerDataModel.WorkerListModel> {

            override fun onPreExecute() {}

            override fun onPostExecute(workers: WorkerDataModel.WorkerListModel?) {
                if (workers == null) {
                    // Assigned directly because this callback is not a coroutine and emit would
                    // need one.
                    _stateWorker.value = State.Error
                    return
                }
                networkUpdateWorker(workers.workers,  branchId)
            }

            override fun onCancelled() {}

            override fun onError(ex: Exception) {}

            override fun doInBackground() {}
        }

        workersHTTPManager.StartHttpLoading(
            asyncWorkerHttpListener,
            DataPathDefault.clinicIdLoadFromXml(mContext),
            branchId,
        )
    }

    /**
     * Branch links are written on every call, for new and existing workers alike; an existing row
     * is rewritten only when the first match differs from the incoming model by equals.
     */
    private fun addUpdateWorker(worker: WorkerDataModel) {
        val find = db.findWorker(worker.workerId)
        addWorkerBranch(worker.workerId, worker.branchIDs)
        if (find.isNotEmpty()) {
            if (worker != find[0]) {
                db.editWorker(worker)
            }
        } else {
            db.addWorker(worker)
        }
    }

    private fun updateWorkerDoctor(worker: WorkerDataModel) {

        // Example: stored doctor ids {1, 2} and server ids {2, 3}. 2 is removed from the stored
        // set and kept, 3 is added, and the leftover 1 is deleted, leaving {2, 3}.
        val cartWorker = db.getWorkerDoctor(worker.workerId).map { it.id }.toHashSet()
        val httpWorker = worker.doctors.map { it.id }.toHashSet()

        //add to Db
        for (id in httpWorker) {
            // remove returns true when the link already exists, which both skips the insert and
            // keeps the id out of the deletion pass.
            if (!cartWorker.remove(id)) {
                db.addWorkerDoctor(worker.workerId, id)
            }
        }
        //rem from Db
        for (id in cartWorker) {
            db.removeWorkerDoctor(worker.workerId, id)
        }
    }

    private fun networkUpdateWorker(
        workers: List<WorkerDataModel>,
        branchId: Int,
    ) {
        scope.launch(Dispatchers.IO) {
            addUpdateAllWorkers(workers)
            updateWorkerDoctrs(workers)
            // Re-reads from the database with the same branch filter, so collectors get stored
            // rows rather than the raw server list.
            _stateWorker.emit(State.PostHttp(getWorkerWithDb(branchId)))
        }
    }

    private fun addUpdateAllWorkers(workers: List<WorkerDataModel>) {
        workers.forEach { addUpdateWorker(it) }
    }

    private fun updateWorkerDoctrs(workers: List<WorkerDataModel>) {
        workers.forEach { updateWorkerDoctor(it) }
    }

    private fun addWorkerBranch(workerId: Int, branch: List<Int>) {
        branch.forEach {
            db.addWorkerBranch(workerId, it)
        }
    }
}
