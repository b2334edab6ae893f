/*
 * Loads a patient's reception records from the server and exposes them to the UI as LiveData,
 * together with a loading flag, an error text and a view state. The view state in viewModelState
 * supplies the clinic, branch, barcode and phone for both kinds of request, plus the doctor for
 * single-record requests, and each load method first makes sure a state exists. Before a list
 * request is sent, the list loads take a snapshot of unfinished cancel-record actions from the
 * local actions database. When the response arrives, postUserRecords uses that snapshot to flag
 * the matching records. Single-record loads go through a separate listener that publishes into
 * receptionRecord.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.ReceptionRecord;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.ReceptionRecordByDocumentRequest;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.ReceptionRecordRequestModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.UserRecords;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.UserRecordsVMState;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

public class ReceptionRecordsViewModel extends ViewModel {
    private static final String TAG  = "ReceptionRecordsVM";

    public  MutableLiveData<UserRecords> userRecords;
    public  MutableLiveData<UserRecordsVMState> viewModelState;
    public  MutableLiveData<Boolean>    isLoading;
    public  MutableLiveData<String>     error;
    /**
     * Holds only the result of the single-record load; the list loads publish through userRecords
     * instead.
     */
    public  MutableLiveData<ReceptionRecord> receptionRecord;
    /**
     * Snapshot of unfinished cancel-record actions, replaced on each list load before the request
     * is sent. It starts empty, so marking changes nothing until the first list load.
     */
    private List<ActionEntity> pendingCancellationsOfRecords;

    public ReceptionRecordsViewModel(){
        super();

        userRecords     = new MutableLiveData<>();
        viewModelState  = new MutableLiveData<>();
        isLoading       = new MutableLiveData<>();
        error           = new MutableLiveData<>();
        receptionRecord = new MutableLiveData<>();

        pendingCancellationsOfRecords = new ArrayList<>();
    }

    public LiveData<UserRecords>  getUserRecords(){
        return userRecords;
    }

    public LiveData<String>  getError(){
        return error;
    }

    /**
     * Binds the user from the doctor id and visit GUID, then builds the view state for the clinic
     * and branch stored in settings, overrides its doctorId and loads that one record. setValue is
     * applied at once, so oneUserRecordLoading reads the new state immediately; this also means
     * the call has to run on the main thread.
     */
    public void setForOneUser(Context context, int doctorId, String visitGuid){
        UserDataManager.getInstance(context).setUserFromBarcode(doctorId, visitGuid);
        UserRecordsVMState receptionRecordsViewModelState = ReceptionRecordsFragment.getViewModelState(context, DataPathDefault.clinicIdLoadFromXml(context), DataPathDefault.branchIdLoadFromXml(context));
        receptionRecordsViewModelState.doctorId = doctorId;
        setUserRecordsViewModelState(receptionRecordsViewModelState);

        oneUserRecordLoading(context);
    }

    /**
     * A null response becomes an empty UserRecords, and the marker turns any null list into an
     * empty one, so observers never receive null lists. Marking uses the snapshot stored by the
     * most recent list load.
     */
    public void postUserRecords(UserRecords receptionRecords){
        if(receptionRecords == null)
            receptionRecords = new UserRecords();

        // Пометка записей, находящихся в процессе отмены
        receptionRecords.approved = inProcessOfCancellationMarking(receptionRecords.approved);
        receptionRecords.history  = inProcessOfCancellationMarking(receptionRecords.history);
        receptionRecords.waiting  = inProcessOfCancellationMarking(receptionRecords.waiting);

        userRecords.postValue(receptionRecords);
    }

    public LiveData<UserRecordsVMState>  getUserRecordsViewModelState(){
        return viewModelState;
    }

    /**
     * setValue takes effect immediately and is meant for the main thread. postValue below can be
     * called from any thread, but getValue shows the new value only after a later main-thread
     * dispatch.
     */
    public void setUserRecordsViewModelState(UserRecordsVMState receptionRecordsViewModelState){
        viewModelState.setValue(receptionRecordsViewModelState);
    }

    public void postUserRecordsViewModelState(UserRecordsVMState receptionRecordsViewModelState){
        viewModelState.postValue(receptionRecordsViewModelState);
    }

    public LiveData<Boolean>  getIsLoading(){
        return isLoading;
    }

    public void postIsLoading(Boolean isLoading){
        this.isLoading.postValue(isLoading);
    }

    /**
     * Opens a new ActionsDBHelper on each call and returns the cancel-record request/response
     * actions that the helper reports as unfinished.
     */
    public List<ActionEntity> readPendingCancellationsOfRecords(Context context){
        ActionsDBHelper actionsDB = new ActionsDBHelper(context);
        return actionsDB.readUnfinishedActions(PatientActionType.cancel_record_request, PatientActionType.cancel_record_response);
    }

    /**
     * Main-thread variant: setValue makes a fresh default state visible at once, so the private
     * overload can read it back from viewModelState.
     */
    public void oneUserRecordLoading(Context context){
        if(viewModelState.getValue() == null)
            setUserRecordsViewModelState(new UserRecordsVMState());

        if(viewModelState.getValue() == null){
            SLogger.e(this.getClass().getSimpleName(), "Ошибка загрузки записей на приём. Отсутствует ViewModelState");
            return;
        }
        loadOneUserRecord(context);
    }

    /**
     * Variant for any thread: a missing state is posted, but a posted value is not yet returned by
     * getValue, so the local state is passed on explicitly instead of being read back.
     */
    public void asyncUserRecordLoading(Context context){
        UserRecordsVMState state = viewModelState.getValue();
        if(state == null){
            state = new UserRecordsVMState();
            postUserRecordsViewModelState(state);
        }

        if(state == null){
            SLogger.e(this.getClass().getSimpleName(), "Ошибка загрузки записей на приём. Отсутствует ViewModelState");
            return;
        }
        loadOneUserRecord(context, state);
    }

    private void loadOneUserRecord(Context context){
        loadOneUserRecord(context, viewModelState.getValue());
    }

    /**
     * Posts to the single-record endpoint and delivers the result to
     * onUserOneRecordLoadingListener. Unlike the list request, this one includes doctorId. The
     * pending-cancellation snapshot is not refreshed here.
     */
    private void loadOneUserRecord(Context context, UserRecordsVMState state){
        String serverUrl = DataPathDefault.getServerUrl(context);
        String apiPath = context.getResources().getString(R.string.one_reception_record_history);

        // The state used here depends on the null check done by the caller.
        ReceptionRecordByDocumentRequest params = new ReceptionRecordByDocumentRequest(
                state.medorgId,
                state.branchId,
                state.barcode,
                state.phone,
                state.doctorId);

        HttpAsyncHelper<ReceptionRecord> helper = new HttpAsyncHelper<>(serverUrl+apiPath, onUserOneRecordLoadingListener);
        helper.post(params, ReceptionRecord.class);
    }

    public void startRecordsLoading(Context context){
        userRecordsLoading(context);
    }

    /**
     * Main-thread list load; startRecordsLoading only forwards here. Reading the fields back from
     * viewModelState after the guard works because setValue has already made the default state
     * visible.
     */
    public void userRecordsLoading(Context context){
        Log.d(TAG, "userRecords load");

        String serverUrl = DataPathDefault.getServerUrl(context);
        String apiPath = context.getResources().getString(R.string.reception_records_history_api);

        if(viewModelState.getValue() == null)
            setUserRecordsViewModelState(new UserRecordsVMState());

        if(viewModelState.getValue() == null){
            SLogger.e(this.getClass().getSimpleName(), "Ошибка загрузки записей на приём. Отсутствует ViewModelState");
            return;
        }

        ReceptionRecordRequestModel params = new ReceptionRecordRequestModel(
                viewModelState.getValue().medorgId,
                viewModelState.getValue().branchId,
                viewModelState.getValue().barcode,
                viewModelState.getValue().phone);

        // Refreshed before the request starts, so postUserRecords, called from the listener, marks
        // records against the cancellations that were pending when the request began.
        pendingCancellationsOfRecords = readPendingCancellationsOfRecords(context);

        HttpAsyncHelper<UserRecords> helper = new HttpAsyncHelper<>(serverUrl+apiPath, onUserRecordsLoadingListener);
        helper.post(params, UserRecords.class);
    }

    /**
     * Same list request as userRecordsLoading, but usable off the main thread: the default state
     * is posted and then used through the local variable rather than read back.
     */
    public void asyncUserRecordsLoading(Context context){
        Log.d(TAG, "userRecords load");

        String serverUrl = DataPathDefault.getServerUrl(context);
        String apiPath = context.getResources().getString(R.string.reception_records_history_api);

        UserRecordsVMState state = viewModelState.getValue();
        if(state == null){
            state = new UserRecordsVMState();
            postUserRecordsViewModelState(state);
        }

        if(state == null){
            SLogger.e(this.getClass().getSimpleName(), "Ошибка загрузки записей на приём. Отсутствует ViewModelState");
            return;
        }
        ReceptionRecordRequestModel params = new ReceptionRecordRequestModel(
                state.medorgId,
                state.branchId,
                state.barcode,
                state.phone);

        pendingCancellationsOfRecords = readPendingCancellationsOfRecords(context);

        HttpAsyncHelper<UserRecords> helper = new HttpAsyncHelper<>(serverUrl+apiPath, onUserRecordsLoadingListener);
        helper.post(params, UserRecords.class);
    }

    // Обработчик загрузки данных с сервера
    OnAsynchronousProcessingChangesListener<UserRecords> onUserRecordsLoadingListener = new OnAsynchronousProcessingChangesListener<UserRecords>() {
        @Override
        public void onPreExecute() {
            postIsLoading(true);
        }

        @Override
        public void doInBackground() {
        }

        @Override
        public void onPostExecute(UserRecords receptionRecords) {
            // A null body counts as a failure: the error text is posted and the published lists
            // stay as they were. Otherwise the records are marked and published. The loading flag
            // is cleared in both branches.
            if(receptionRecords == null)
                error.postValue("Не удалось получить данные. Проверьте подключение к интернету");
            else{
                Log.d(TAG, "OnPostExecute ");
                postUserRecords(receptionRecords);
            }
            postIsLoading(false);
        }

        @Override
        public void onCancelled() {
            // Cancellation and errors both clear the loading flag and post the same connection
            // message. The exception itself is not logged here.
            postIsLoading(false);
            error.postValue("Не удалось получить данные. Проверьте подключение к интернету");
        }

        @Override
        public void onError(Exception e) {
            postIsLoading(false);
            error.postValue("Не удалось получить данные. Проверьте подключение к интернету");
        }
    };

    // Обработчик загрузки данных с сервера
    OnAsynchronousProcessingChangesListener<ReceptionRecord> onUserOneRecordLoadingListener = new OnAsynchronousProcessingChangesListener<ReceptionRecord>() {
        @Override
        public void onPreExecute() {
            postIsLoading(true);
        }

        @Override
        public void doInBackground() {
        }

        @Override
        public void onPostExecute(ReceptionRecord receptionRecords) {
            // The result is posted exactly as received, including null, and no error is set. Only
            // cancellation or an error posts the message.
            receptionRecord.postValue(receptionRecords);
            postIsLoading(false);
        }

        @Override
        public void onCancelled() {
            postIsLoading(false);
            error.postValue("Не удалось получить данные. Проверьте подключение к интернету");
        }

        @Override
        public void onError(Exception e) {
            postIsLoading(false);
            error.postValue("Не удалось получить данные. Проверьте подключение к интернету");
        }
    };

    // Пометка записей, находящихся в процессе отмены
    private List<ReceptionRecord> inProcessOfCancellationMarking(List<ReceptionRecord> loadedRecords){
        // Returns the same list with its items changed in place; a null list becomes a new empty
        // list.
        if(loadedRecords == null)
            return new ArrayList<>();

        for(ReceptionRecord item : loadedRecords){
            // The nested scan costs records times pending actions. Example: pending objectIDs
            // [null, "X"] and records with GUIDs "X" and "Y": the null ID is skipped, record "X"
            // gets processOfCancellation = true, and "Y" is left untouched. The flag is only ever
            // set here, never cleared.
            for(ActionEntity entityCancellation : pendingCancellationsOfRecords) {
                if(entityCancellation.objectID == null)
                    continue;
                if(entityCancellation.objectID.equals(item.internetEntryGUID)) {
                    item.processOfCancellation = true;
                    // Stops at the first matching action, because one match is enough to flag the
                    // record.
                    break;
                }
            }
        }
        return loadedRecords;
    }
}
