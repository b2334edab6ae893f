/*
 * Polls the server for action changes once a minute on a background thread owned by a view model.
 * onStartCommand starts the thread the first time and enables polling, onStop pauses it, and
 * onCleared ends it; the volatile state field is what the caller and the loop share. Each poll
 * sends the locally built request model, processes and deletes every returned action, then removes
 * actions the server reported as not found and notifies updateUI.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicServices

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import ru.jalnezo.simedpatientcommon.core.actions.ActionsHttpRepository
import ru.jalnezo.simedpatientcommon.core.actions.ActionsRepositoryManager
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper
import ru.jalnezo.simedpatientcommon.core.database.DBHelper

class CheckActionWorker(application: Application) : AndroidViewModel(application) {

    /**
     * One minute in milliseconds: 1000 × 60 = 60000.
     */
    private val waitTime = 1000L * 60L
    /**
     * Volatile so that state changes made on the calling thread are seen by the polling thread.
     */
    @Volatile
    private var state = 0 //0 - нет задачи 1- задача стартовала 2 - задача стопится 3 - задача завершена
    private var thread: Thread? = null

    /**
     * Work runs only while state is 1. In state 2 the loop keeps sleeping but does no requests;
     * state 3 (the view model is cleared) ends it.
     */
    val runnable = Runnable {
        while (state != 3) {
            try {
                Thread.sleep(waitTime)
            } catch (e: InterruptedException) {
                // The interrupt from onCleared lands here during the sleep, so the loop ends at
                // once instead of after up to a minute.
                break
            }
            if (state == 1) onUpdateAction()
        }
    }

    /**
     * update() is called on the polling thread, not the main thread.
     */
    var updateUI: OnUpdateUI? = null

    fun onStartCommand() {
        // Only state 0 creates a thread, so calling this after onStop resumes the existing loop
        // rather than starting a second one.
        if (state == 0) {
            thread = Thread(runnable)
            thread?.start()
        }
        state = 1
    }

    fun onStop() {
        state = 2
    }

    override fun onCleared() {
        state = 3
        thread?.interrupt()
        super.onCleared()
    }

    private fun onUpdateAction() {
        val cars = ActionsRepositoryManager.getCheckActionsRequestModel(getApplication<Application>())
        val checkActionsResponse = ActionsHttpRepository.checkActionsRequest(
            getApplication<Application>(), cars
        )
        if (checkActionsResponse != null) {
            if (checkActionsResponse.Actions != null) {
                for (model in checkActionsResponse.Actions) {
                    ActionsRepositoryManager.processingServerAction(getApplication<Application>(), model, cars)
                    // Each action is deleted locally by its GUID right after the server's version
                    // of it is processed.
                    ActionsDBHelper(DBHelper(getApplication<Application>())).deleteActionsAtGUID(model.ActionGUID)
                }
                // Not-found actions are handled only when Actions is non-null, and only then is
                // the UI notified.
                if (checkActionsResponse.NotFoundedActions != null && checkActionsResponse.NotFoundedActions.size > 0) {
                    ActionsRepositoryManager.deleteAction(checkActionsResponse, getApplication<Application>())
                    updateUI?.update()
                }
            }
        }
    }
}
