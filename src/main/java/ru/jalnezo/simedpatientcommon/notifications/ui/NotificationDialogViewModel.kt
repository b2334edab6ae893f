/*
 * Runs a scripted confirmation dialog for a single clinic notification and reports the user's
 * decision to the server. The conversation lives in `messages` as a chat-like list, and the
 * current step comes from a clinic-specific ConfirmationRecordDialogStructure. There are two entry
 * points. startDialog begins a fresh conversation at step 0. readState restores a saved
 * conversation through getDataListener, marks the remote message read and flags the local
 * notification as shown. nextStep moves between steps and, when leaving step 1 or 2 for step 4,
 * sends the confirmation, which also saves the conversation through writeState. One of the two
 * entry points must run first, since they set `notifi` and `messages`.
 */
package ru.jalnezo.simedpatientcommon.notifications.ui

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.MessageDialog
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.businessLogic.ClinicDataManager
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.entities.ConfirmationRecordDialogStructure
import ru.jalnezo.simedpatientcommon.core.entities.NotificationAppViewModel
import ru.jalnezo.simedpatientcommon.core.entities.reception.DialogStep
import ru.jalnezo.simedpatientcommon.core.helpers.JsonHelper
import ru.jalnezo.simedpatientcommon.notifications.data.NotificationDialogRepositoryImpl
import ru.jalnezo.simedpatientcommon.notifications.models.ConfirmRecordRequest
import ru.jalnezo.simedpatientcommon.notifications.models.GetFromAppDataResponse
import ru.jalnezo.simedpatientcommon.notifications.models.MarkAsReadedRequest
import ru.jalnezo.simedpatientcommon.notifications.models.MessageJSON
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageDBRepository
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageHttpRepository
import ru.jalnezo.simedpatientcommon.notifications.repository.RemotelyRepository

class NotificationDialogViewModel(
    application: Application
) : AndroidViewModel (application) {

    /**
     * Each update assigns a new copy of the list, so observers get a fresh value. It stays null
     * until startDialog runs or a restore succeeds, and the append methods and writeState
     * dereference it with !!.
     */
    val messages: MutableLiveData<ArrayList<MessageDialog>> = MutableLiveData<ArrayList<MessageDialog>>()

    /**
     * Assigned by startDialog or readState; sendUserHttpAnswer and writeState read it, and reading
     * it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var notifi: NotificationAppViewModel

    private val _dialogStep = MutableLiveData<DialogStep>()
    val dialogStep: LiveData<DialogStep> = _dialogStep

    private val _isRead = MutableLiveData<Boolean>()
    /**
     * Result of a restore: true once saved messages are loaded, false when the response or its
     * parsed list is missing.
     */
    val isRead: LiveData<Boolean> = _isRead

    private val repository = NotificationDialogRepositoryImpl(application)
    private val remoteRepository = RemotelyRepository(application)
    /**
     * Loaded once at construction for the clinic id read from XML; the !! makes construction throw
     * if no structure is returned.
     */
    private val optionDialogSteps: ConfirmationRecordDialogStructure = SettingsManager.getConfirmationRecordDialogStructure(application, DataPathDefault.clinicIdLoadFromXml(application))!!
    private val messageDBRepository = MessageDBRepository()

    /**
     * Post-incremented on every appended message, so ids within this view model run 1, 2, 3 and so
     * on.
     */
    private var messageId: Long = 1

    /**
     * Listener passed to remoteRepository.getData in readState; only onPostExecute acts on the
     * result.
     */
    private val getDataListener = object: OnAsynchronousProcessingChangesListener<GetFromAppDataResponse>
    {
        override fun onPreExecute() {
            println()
        }

        override fun doInBackground() {
        }

        override fun onError(ex: Exception) {
        }

        override fun onCancelled() {
        }

        override fun onPostExecute(result: GetFromAppDataResponse?) {
            println()

            if(result == null)
            {
                _isRead.postValue(false)
                return
            }

            val jsonHelper = JsonHelper<MessageJSON>()
            // Parses the saved content back into MessageJSON, the same shape that writeState
            // exports.
            val messageJsons = jsonHelper.ImportFromJSON(result.content, MessageJSON::class.java)

            if(messageJsons == null || messageJsons.list == null)
            {
                _isRead.postValue(false)
                return
            }

            // This uses setValue, which LiveData allows only on the main thread, while _isRead
            // uses postValue.
            messages.value = messageJsons.list

            _dialogStep.value = DialogStep()

            _isRead.postValue(true)
        }
    }

    /**
     * The user id sent is the main user's phone, and the log id is the notification's objectId.
     */
    fun sendUserHttpAnswer(userAnswer: String? = null, state: ConfirmRecordRequest.ConfirmationState) {
        if (notifi == null) {
            throw RuntimeException("NotificationAppViewModel not found")
        }

        if(!userAnswer.isNullOrEmpty())
            sendUserAnswer(userAnswer)

        val clinicId = notifi.clinicData.ClinicId
        val userBarcode = notifi.notificationData.userBarcode
        val userId = UserDataManager.getInstance(getApplication<Application>()).getMainUser().Phone
        val logId = notifi.notificationData.objectId
        // Runs after the optional answer is appended above, so the saved conversation already
        // includes it.
        if(state != ConfirmRecordRequest.ConfirmationState.Disagree) writeState()
        val stateRequest = state.id
        val request = ConfirmRecordRequest(clinicId, userBarcode, userId, logId, stateRequest, userAnswer)
        repository.sendConfirmRecord(request)
    }

    fun startDialog(notifiViewModel: NotificationAppViewModel) {
        notifi = notifiViewModel
        // The step is set before `messages` is reset; then the notification text and the step-0
        // question are appended in that order.
        _dialogStep.value = optionDialogSteps.steps[0]
        messages.value = ArrayList<MessageDialog>()

        sendClinicMessage(notifiViewModel.notificationData.content)

        optionDialogSteps.steps[0].questionText?.let {
            sendClinicMessage(it)
        }
    }

    fun readState(notifi: NotificationAppViewModel) {
        this.notifi = notifi
        remoteRepository.getData(notifi.clinicData.ClinicId, notifi.notificationData.remoteMessageId, getDataListener)
        // markMessageAsReaded returns early when there is no current user or the id is not
        // positive.
        markMessageAsReaded(notifi.notificationData.remoteMessageId)
        messageDBRepository.EditShown(getApplication<Application>(), notifi.notificationData.notificationId, true)
    }

    fun writeState() {
        val jsonHelper = JsonHelper<MessageJSON>()
        val data = jsonHelper.ExportToJSON(MessageJSON(messages.value!!))
        remoteRepository.addData(notifi.clinicData.ClinicId, notifi.notificationData.remoteMessageId, data)
    }

    /**
     * `step` is a stepNumber, not an index; if no step has that number, indexOfFirst returns -1
     * and the lookup throws. Example: the current step is 2 and the caller passes 4, so
     * NeedOperatorHelp is sent before switching.
     */
    fun nextStep(step: Int) {
        val stepIndex = optionDialogSteps.steps.indexOfFirst { s: DialogStep -> s.stepNumber == step }

        // The answer is sent depending on the step the user is leaving
        if(step == 4 && dialogStep.value?.stepNumber == 1) {
            sendUserHttpAnswer(state = ConfirmRecordRequest.ConfirmationState.Agree)
        }

        if(step == 4 && dialogStep.value?.stepNumber == 2) {
            sendUserHttpAnswer(state = ConfirmRecordRequest.ConfirmationState.NeedOperatorHelp)
        }

        _dialogStep.value = optionDialogSteps.steps[stepIndex]
        // Appends the new step's question as a clinic message; empty text is dropped by
        // sendClinicMessage.
        _dialogStep.value!!.questionText?.let { sendClinicMessage(it) }
    }

    fun sendUserAnswer(answer: String) {
        // Differs from sendClinicMessage only in the last argument, 2 here versus 1 there.
        val message = MessageDialog(messageId++, answer, 1, "", 2)
        val newExtended = ArrayList(messages.value!!)
        newExtended.add(message)
        messages.value = newExtended
    }

    fun sendClinicMessage(text: String) {
        // Empty text appends nothing and consumes no id.
        if (text == "")
            return
        val message = MessageDialog(messageId++, text, 1, "", 1)
        val newExtended = ArrayList(messages.value!!)
        newExtended.add(message)
        messages.value = newExtended
    }

    private fun markMessageAsReaded(remoteMessageId: Int) {
        val context = getApplication<Application>()
        val user = UserDataManager.getInstance(context).LoadFromDB().currentUser
        if (user == null || remoteMessageId <= 0)
            return

        val clinicId = ClinicDataManager.getInstance(context).applicationClinicId
        val markAsReadedRequest =
            MarkAsReadedRequest.getRequestForAllUser(context, clinicId, remoteMessageId)
        // The listener does nothing, so the outcome of the request is ignored.
        MessageHttpRepository.markAsReaded(
            context, markAsReadedRequest, object : OnAsynchronousProcessingChangesListener<Any?> {
                override fun onPreExecute() {
                }

                override fun doInBackground() {
                }

                override fun onError(ex: Exception) {
                }

                override fun onCancelled() {
                }

                override fun onPostExecute(result: Any?) {
                }
            }
        )
    }
}
