/*
 * Handles Firebase Cloud Messaging pushes and token refreshes for the patient app. Every incoming
 * message, and every intent passed to handleIntent, starts a refresh of new messages for the
 * stored current user and a check of unfinished actions, which runs on its own thread. Messages
 * with a text body are routed by their numeric "objectType" either to a tray notification or
 * straight to the main screen. Request fields (phone, clinic id, barcode) come from the locally
 * stored user and clinic, so no server request is started while no user is saved. The refreshed
 * token is kept in shared preferences and read back through getFirebaseToken.
 */
package ru.jalnezo.simedpatientcommon.notifications.service

import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.SLogger
import ru.jalnezo.simedpatientcommon.core.ApplicationNotificationType
import ru.jalnezo.simedpatientcommon.core.actions.ActionsHttpRepository
import ru.jalnezo.simedpatientcommon.core.actions.ActionsRepositoryManager
import ru.jalnezo.simedpatientcommon.core.actions.models.CheckActionsRequest
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager
import ru.jalnezo.simedpatientcommon.core.businessLogic.ClinicDataManager
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp
import ru.jalnezo.simedpatientcommon.core.entities.NotificationType
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper
import ru.jalnezo.simedpatientcommon.core.helpers.NewPushNotificationHelper
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessagesRequest
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageRepositoryManager
import ru.jalnezo.simedpatientcommon.start.MainIntentAndListener

class FirebaseMessageService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) { // если пришло сообщение
        Log.d(TAG, "From: " + remoteMessage.messageId)
        // The refresh runs before any branching, so it happens for every payload shape, including
        // ones that are otherwise ignored.
        loadNotificationInBD() // загрузка сообщений в бд в фоновом режиме
        createModalWindow()
        val notification = remoteMessage.notification //получить само сообщение
        if (notification != null) {
            Log.d(TAG, "Message Notification Body: " + notification.body)
            // Only this branch reaches sendNotification, so showNotification is only ever called
            // with a non-null notification that has a non-null body.
            if (notification.body != null) { //если пришло сообщениес текстом
                sendNotification(remoteMessage)
            } else { // если пришло сообщение с датой
                val objectType = remoteMessage.data["objectType"]
                Log.d(TAG, "objectType : $objectType")
                // A bodyless notification runs the action check only when objectType is exactly
                // the string "101"; a missing or different value does nothing more.
                if (objectType != null) if (objectType == "101") {
                    action()
                }
            }
        } else { // пришло сообщение с датой
            // Data-only messages (no notification part) always run the action check.
            action()
        }
    }

    override fun handleIntent(intent: Intent) {
        // super performs the library's normal dispatch; the refresh and action check below run
        // after it returns, for every intent received here.
        super.handleIntent(intent)
        loadNotificationInBD() // загрузка новых сообщений
        action()
        val extras = intent.extras
        if (extras != null) {
            Log.i(TAG, "objectType in handleIntent " + extras.getString("objectType"))
        }
    }

    private fun createModalWindow() {
    }

    private fun action() { // новый поток для запуска действия проверки об изменении состояний на сервере
        // A plain thread keeps the network call and database reads off the caller; the request
        // itself is also built on this thread.
        Thread(object : Runnable {
            override fun run() {
                // A null request means no current user, so the thread ends without any network
                // call.
                val request = getCheckActionsRequestModel(baseContext) ?: return
                val actions = ActionsHttpRepository.checkActionsRequest(baseContext, request)
                if (actions?.Actions != null) {
                    for (action in actions.Actions) {
                        // Each action gets its own try, so one failing action is logged and the
                        // loop continues with the rest.
                        try {
                            ActionsRepositoryManager.processingServerAction(baseContext, action, request)
                        } catch (e: Exception) {
                            // Inside the anonymous Runnable, this refers to the Runnable, so the
                            // tag is that class's name and not the service's.
                            SLogger.e(
                                this.javaClass.simpleName,
                                "Ошибка во время обработки Action. " + action.actionType.toString() + " " + action.ActionGUID
                            )
                        }
                    }
                }
            }
        }).start()
    }

    /**
     * The clinic id is read from the XML settings, the phone from the stored user, and the barcode
     * is resolved for that clinic and patient; locally unfinished action GUIDs are sent along with
     * them.
     */
    private fun getCheckActionsRequestModel(context: Context): CheckActionsRequest? { // запрос для проверки не прочитанных действий на сервере
        val request = CheckActionsRequest()
        val currentUser = UserDataManager.getInstance(context).LoadFromDB().currentUser ?: return null
        // получаем айди используемой клиники
        request.medorgId = DataPathDefault.clinicIdLoadFromXml(context)
        request.phone = currentUser.Phone
        request.barcode = UserDataManager.getInstance(context).getBarcodeObserver(
            request.medorgId,
            currentUser.PatientId
        )
        request.GUIDs =
            getUnfinishedActionGUIDs(context, request.medorgId, request.barcode)
        return request
    }

    private fun getUnfinishedActionGUIDs(
        context: Context,
        clinicId: Int,
        barcode: String
    ): List<String> {
        val dbHelper = DBHelper(context)
        val unfinishedActionList: List<ActionEntity>
        // With no clinic–patient row for this clinic and barcode, an empty list is returned and
        // the request still goes out with no GUIDs.
        val model =
            dbHelper.ReadClinic_Patient(clinicId,barcode) ?: return ArrayList()
        // Unfinished actions are looked up by the local row Id of the clinic–patient pair, not by
        // the barcode.
        unfinishedActionList =
            ActionsDBHelper(dbHelper).readAllUnfinishedActions(model.Id)
        return getGUIDsOnly(unfinishedActionList)
    }

    /**
     * Keeps the input order; an empty list gives an empty list.
     */
    private fun getGUIDsOnly(actionEntities: List<ActionEntity>): List<String> {
        val result = ArrayList<String>()
        for (action in actionEntities) {
            result.add(action.guid)
        }
        return result
    }

    override fun onNewToken(token: String) { // переопределное получение токена для мобилки, используется для пуш уведомлений от firebase
        Log.d(TAG, "Refreshed token: $token")
        saveTokenBD(token)
    }

    /**
     * apply() writes asynchronously. The same constant string is used as both the preferences file
     * name and the key.
     */
    private fun saveTokenBD(token: String) { // для сохранения токена в xml
        val prefs = applicationContext
            .getSharedPreferences(SHARED_PREFERENCES_FIREBASE, MODE_PRIVATE)
        val ed = prefs.edit()
        ed.putString(FIREBASE_TOKEN, token)
        ed.apply()
    }

    private fun sendNotification(remoteMessage: RemoteMessage) { // обработчик принятого сообщения
        val objectType = remoteMessage.data["objectType"]
        Log.d(TAG, "objectType : $objectType")
        try {
            actionProcessing(
                (objectType ?: return).toInt(),
                remoteMessage.data,
                remoteMessage.notification
            )
        } catch (e: NumberFormatException) {
            Log.e(TAG, "Неправильный формат получаймого linkedObjectType")
            e.printStackTrace()
        }
    }

    private fun actionProcessing( // уходим на нужный экран в соответствии с типом сообщения
        objectType: Int,
        data: Map<String, String>,
        notification: RemoteMessage.Notification?
    ) {
        var objectId: String? = "-1"
        Log.i(
            TAG,
            "Object type $objectType"
        )
        // Map lookup returns null for a missing key, so objectId and clientCardId become null in
        // that case rather than keeping "-1".
        try {
            objectId = data["objectId"]
        } catch (ignored: Exception) {
        }
        var clientCardId: String? = "-1"
        try {
            clientCardId = data["clientCard"]
        } catch (ignored: Exception) {
        }
        // Types that are not listed fall into the empty else branch.
        when (ApplicationNotificationType.getValue(objectType)) {
            ApplicationNotificationType.reception_record -> {
                showNotification(
                    notification,
                    NotificationType.ReceptionRecord,
                    objectType,
                    objectId,
                    false
                )
                return
            }
            // A full reload of all messages (onlyNew = false) is started before the tray
            // notification is shown.
            ApplicationNotificationType.notification -> {                processingAction()
                showNotification(
                    notification,
                    NotificationType.Notification,
                    objectType,
                    objectId,
                    true
                )
                return
            }
            ApplicationNotificationType.DocumentForReview -> {
                val intent = Intent(baseContext, MainIntentAndListener::class.java)
                // NEW_TASK is required because the activity is started from a service context, not
                // from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("target_type", objectType.toString())
                intent.putExtra("clientCard", clientCardId)
                intent.putExtra("DOC_ID", objectId)
                startActivity(intent)
            }
            ApplicationNotificationType.SiMedMobileProblem -> {
                showNotification(
                    notification,
                    NotificationType.SiMedMobileProblem,
                    objectType,
                    objectId,
                    false
                )
            }
            ApplicationNotificationType.ReceptionRecordReminder -> {
                val intent1 = Intent(baseContext, MainIntentAndListener::class.java)
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent1.putExtra("target_type", objectType.toString())
                // The clinic id goes in as a string, and the payload's notificationId is used as
                // the target, not objectId.
                intent1.putExtra("clinic_id", DataPathDefault.clinicIdLoadFromXml(baseContext).toString())
                intent1.putExtra("target_id", data["notificationId"])
                startActivity(intent1)
            }
            ApplicationNotificationType.DocumentForReviewAdvanced -> {
                // This type derives the notification id and data from notificationId instead of
                // objectId.
                val dataId = data["notificationId"]
                processingAction()
                showNotification(
                    notification,
                    NotificationType.DocumentForReviewAdvanced,
                    objectType,
                    dataId,
                    true
                )
            }
            else -> {
            }
        }
    }

    /**
     * Builds the tray id as objectType * 10000 + objectId. For example, type 3 with "42" gives
     * 30042; a null or non-numeric id counts as 0, giving 30000.
     */
    private fun getGenerateIdNotification(objectType: Int, objectId: String?): Int {
        var objectId1 = 0
        try {
            objectId1 = objectId?.toInt() ?: 0
        } catch (ex: NumberFormatException) {
        }
        return objectType * 10000 + objectId1
    }

    private fun showNotification( // кнопки на шторке увед.
        notification: RemoteMessage.Notification?,
        notificationType: NotificationType,
        objectType: Int,
        data: String?,
        isSaveThisBD: Boolean
    ) {
        val id = getGenerateIdNotification(objectType, data)
        // The !! holds on the only calling path, because sendNotification is reached only when the
        // notification and its body are non-null.
        val messageBody = notification!!.body
        val messageTitle = notification.title
        val date = DateTimeHelper()
        // The time stored is the local time at the moment of handling, not the time the message
        // was sent.
        val sentTime = date.setDateTimeNow().toString()
        val clinicId: Int = DataPathDefault.clinicIdLoadFromXml(baseContext)
        // A null or empty body builds nothing, so no tray entry is created.
        if (messageBody != null && messageBody != "") {
            // The model gets the generated id, the clinic from the XML settings, and data
            // (objectId or notificationId) as its linked object; the remaining arguments are fixed
            // defaults.
            val model = NotificationApp(
                clinicId,
                id,
                messageTitle,
                messageBody,
                sentTime,
                null,
                false,
                false,
                notificationType,
                "",
                0,
                objectType,
                data,
                false,
                0,
                0
            )
            NewPushNotificationHelper.newInstance( // добавляет кнопку во всплывашку о новом сообщении
                baseContext, model).build()
        }
    }

    private fun loadNotificationInBD() { // загружает в бд все сообщения
        Log.i(
            TAG,
            "Загрузка всех сообщений"
        )
        // The user is read from the database through ApplicationDataManager, while the clinic id
        // comes from ClinicDataManager rather than the XML setting used by the action check.
        val currentUser = ApplicationDataManager.getInstance(baseContext).userManager.LoadFromDB().currentUser
        if (currentUser != null) {
            Log.i(
                TAG,
                "USER not null"
            )
            val repositoryManager = MessageRepositoryManager()
            val requestApp = GetMessagesRequest()
            // onlyNew = true asks only for unread messages; processingAction requests all of them.
            requestApp.onlyNew = true
            requestApp.messageType = 0
            requestApp.phone = currentUser.Phone
            requestApp.medorgId = ClinicDataManager.getInstance(baseContext).applicationClinicId
            requestApp.barcode = UserDataManager.getInstance(baseContext)
                .getBarcodeObserver(requestApp.medorgId, currentUser.PatientId)
            repositoryManager.startHttpLoading(baseContext, requestApp)
            Log.i(
                TAG,
                "Загрузка всех сообщений для " + currentUser.Phone + " bar = " + requestApp.barcode + " med = " + requestApp.medorgId
            )
        }
    }

    private fun saveDB(notificationModel: NotificationApp) { // сохраняне переданного сообщения в локальную базу в подключенной клинике
        val dbHelper = DBHelper(baseContext)
        val id = dbHelper.AddNotification(notificationModel)
        notificationModel.notificationId = id.toInt()
    }

    private fun processingAction() { // запускает загрузку всех сообщений пользователя с сервера
        // The service itself serves as the context here, and the user comes from
        // UserDataManager.currentUser rather than LoadFromDB.
        val context: Context = this
        val currentUser = UserDataManager.getInstance(context).currentUser
        if (currentUser != null) {
            val repositoryManager = MessageRepositoryManager()
            val requestApp = GetMessagesRequest()
            requestApp.onlyNew = false
            requestApp.messageType = 0
            requestApp.phone = currentUser.Phone
            requestApp.medorgId = ClinicDataManager.getInstance(context).applicationClinicId
            requestApp.barcode = UserDataManager.getInstance(context)
                .getBarcodeObserver(requestApp.medorgId, currentUser.PatientId)
            repositoryManager.startHttpLoading(context, requestApp)
        }
    }

    companion object {
        const val SHARED_PREFERENCES_FIREBASE = "FIREBASE_NOTIFICATION_TOKEN"
        const val FIREBASE_TOKEN = "FIREBASE_NOTIFICATION_TOKEN"
        private const val TAG = "MyFirebaseMsgService"
        @JvmStatic
        @Throws(Exception::class)
        fun getFirebaseToken(context: Context): String {
            val prefs = context
                .getSharedPreferences(SHARED_PREFERENCES_FIREBASE, Context.MODE_PRIVATE)
            val token = prefs.getString(FIREBASE_TOKEN, "-1")
            if (token == "-1") throw Exception("not token")
            return token!!
        }
    }
}
