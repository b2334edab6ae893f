/*
 * Links the action HTTP calls to the local ACTION table, with the GUID issued by the server as the
 * shared key. createAction posts a request and, once the server returns a GUID, stores an outgoing
 * row under it. getCheckActionsRequestModel collects the unfinished GUIDs of the current patient
 * for a check. deleteAction and processingServerAction then consume the check response: they drop
 * rows the server does not know and run an ActionFactory handler for each returned answer.
 */
package ru.jalnezo.simedpatientcommon.core.actions;

import android.content.Context;


import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.actions.models.BaseActionRequestModel;
import ru.jalnezo.simedpatientcommon.core.actions.models.CheckActionsRequest;
import ru.jalnezo.simedpatientcommon.core.actions.models.CheckActionsResponse;
import ru.jalnezo.simedpatientcommon.core.actions.models.CreateActionRequest;
import ru.jalnezo.simedpatientcommon.core.actions.models.CreateActionResponse;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.actions.models.ServerActionModel;
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;
import ru.jalnezo.simedpatientcommon.core.entities.Clinic_PatientDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

/**
 * Действия пациента: отправка на сервер с сохранением в ACTION, проверка незавершённых и обработка
 * ответов сервера. Все методы синхронные (вызывать не из главного потока).
 */
public class ActionsRepositoryManager {
    private static final String TAG = "ActionsRepositoryManager";

    /**
     * Создаёт действие на сервере и сохраняет его. Слушатель: onPostExecute(строка ACTION) —
     * отправлено, onPostExecute(null) — сервер не принял, onError — сбой связи.
     */
    public static void createAction(Context context, int clinicPatientId, String objectGUID, CreateActionRequest request,
                                    OnAsynchronousProcessingChangesListener<ActionEntity> listener) {
        // onPreExecute fires before the network call, so the listener sees it even when the
        // request then fails.
        if (listener != null)
            listener.onPreExecute();
        ResponseModel<CreateActionResponse> response = ActionsHttpRepository.createActionRequest(context, request);
        // A transport failure stops here without touching the database, and onPostExecute is not
        // called.
        if (response.exception != null) {
            if (listener != null)
                listener.onError(response.exception);
            return;
        }
        ActionEntity entity = null;
        // Without an ActionGUID the server's later answer could not be matched to this request, so
        // no row is written and the listener gets null.
        if (response.data != null && response.data.ActionGUID != null) {
            // The server's creation date is preferred, and local time from DateTimeHelper is used
            // only when the reply omits it.
            String date = response.data.Date != null ? response.data.Date : new DateTimeHelper().getFullDateForSending();
            entity = ActionsConverter.toOutActionEntity(clinicPatientId, request, response.data.ActionGUID, date, objectGUID);
            new ActionsDBHelper(context).writeAction(entity);
        } else {
            SLogger.w(TAG, "Сервер не создал действие: " + response);
        }
        if (listener != null)
            listener.onPostExecute(entity);
    }

    /**
     * Запрос проверки для текущего пациента (последний выбранный, иначе первый) в клинике
     * приложения; null, если пациентов нет.
     */
    public static CheckActionsRequest getCheckActionsRequestModel(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        UserDataModel currentUser = null;
        // The first patient read is kept as a candidate until a last-selected one appears, and the
        // loop stops there. With A, B (flagged), C the result is B. With none flagged it is A.
        for (UserDataModel patient : dbHelper.ReadPatients()) {
            if (currentUser == null || patient.isLastSelected()) {
                currentUser = patient;
                if (patient.isLastSelected())
                    break;
            }
        }
        if (currentUser == null)
            return null;

        CheckActionsRequest request = new CheckActionsRequest();
        request.medorgId = DataPathDefault.clinicIdLoadFromXml(context);
        request.phone = currentUser.Phone;
        // Barcode stays empty and GUIDs stays empty when the patient has no link to this clinic.
        request.barcode = "";
        // Only the first matching link is used. Its row Id is the clinicPatientId under which
        // actions were stored, so unfinished actions are read by it.
        for (Clinic_PatientDataModel link : dbHelper.ReadClinic_Patients(request.medorgId)) {
            if (link.PatientId == currentUser.PatientId) {
                request.barcode = link.Barcode;
                for (ActionEntity action : new ActionsDBHelper(dbHelper).readAllUnfinishedActions(link.Id))
                    request.GUIDs.add(action.guid);
                break;
            }
        }
        return request;
    }

    //Удаляет действия, о которых сервер ничего не знает
    public static void deleteAction(CheckActionsResponse response, Context context) {
        if (response == null || response.NotFoundedActions == null)
            return;
        ActionsDBHelper actionsDBHelper = new ActionsDBHelper(context);
        for (String guid : response.NotFoundedActions)
            actionsDBHelper.deleteActionsAtGUID(guid);
    }

    /**
     * Выполняет ответ сервера через ActionFactory. Неизвестный тип только записывается в журнал.
     */
    public static void processingServerAction(Context context, ServerActionModel action, CheckActionsRequest request) {
        // A null type, like a null runnable from ActionFactory, ends in the warning below instead
        // of running anything.
        PatientActionType type = PatientActionType.valueOf(action.actionType);
        Runnable runnable = null;
        if (type != null) {
            // Patient identity for the handler comes from the check request that produced this
            // answer, not from a fresh database read.
            BaseActionRequestModel base = new BaseActionRequestModel(request.medorgId, request.barcode, request.phone);
            runnable = ActionFactory.createRunnableActionByType(context, type, action.params, action.ActionGUID, base);
        }
        if (runnable == null) {
            SLogger.w(TAG, "Нет обработчика действия типа " + action.actionType + " " + action.ActionGUID);
            return;
        }
        // The handler runs on the calling thread.
        runnable.run();
    }
}
