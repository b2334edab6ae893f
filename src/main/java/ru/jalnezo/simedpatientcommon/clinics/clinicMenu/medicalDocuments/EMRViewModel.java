/*
 * Keeps the state that the medical-document screens of one activity share: the patient's records,
 * the selected record, a loading flag and the file chosen for viewing. Screens get it from the
 * activity's ViewModelProvider, so they all see the same values. startRecordsLoading builds a
 * request for the clinic of the selected record and posts it to the server. While the request runs
 * it raises isLoading, then it publishes the result through postUserRecords. Select a record
 * before loading, because the clinic is read from the selection at call time.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.medicalDocuments;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordsFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.ReceptionRecord;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.ReceptionRecordRequestModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.UserRecords;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.UserRecordsVMState;
import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.SavingFileState;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

/**
 * Документы приёма (общая модель активности): выбранная запись, свежие записи пациента с сервера,
 * идёт ли загрузка, и файл, открытый для просмотра.
 */
public class EMRViewModel extends ViewModel {
    private final MutableLiveData<UserRecords> userRecords = new MutableLiveData<>();
    private final MutableLiveData<ReceptionRecord> selectedRecord = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);
    /**
     * PdfViewerFragment observes this and redraws its pages each time a new state is set here.
     */
    public MutableLiveData<SavingFileState> savingFileState = new MutableLiveData<>();

    public LiveData<UserRecords> getUserRecords() {
        return userRecords;
    }

    public void postUserRecords(UserRecords records) {
        // A null argument becomes an empty UserRecords, so observers never get null through this
        // method. postValue works from any thread and delivers later on the main thread; if
        // several posts come quickly, only the last one is delivered.
        userRecords.postValue(records == null ? new UserRecords() : records);
    }

    public LiveData<ReceptionRecord> getSelectedReceptionRecord() {
        return selectedRecord;
    }

    public void setSelectedRecord(ReceptionRecord record) {
        // setValue must run on the main thread and updates observers at once, unlike the postValue
        // calls elsewhere.
        selectedRecord.setValue(record);
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    /**
     * Перечитывает записи текущего пациента в клинике выбранной записи (или клинике приложения).
     */
    public void startRecordsLoading(Context context) {
        ReceptionRecord record = selectedRecord.getValue();
        // A selected record with medorgId 12 gives 12. No selection, or a medorgId of 0 or less,
        // falls back to the clinic id read from the app configuration.
        int medorgId = record != null && record.medorgId > 0 ? record.medorgId : DataPathDefault.clinicIdLoadFromXml(context);
        UserRecordsVMState state = ReceptionRecordsFragment.getViewModelState(context, medorgId, 0);
        // The request takes its clinic, branch, barcode and phone from the returned state, so
        // state.medorgId is what gets sent.
        ReceptionRecordRequestModel request = new ReceptionRecordRequestModel(state.medorgId, state.branchId, state.barcode, state.phone);
        String url = DataPathDefault.getServerUrl(context) + context.getString(R.string.reception_records_history_api);
        new HttpAsyncHelper<UserRecords>(url, new OnSimpleProcessingChangesListener<UserRecords>() {
            @Override
            public void onPreExecute() {
                isLoading.postValue(true);
            }

            @Override
            public void onPostExecute(UserRecords result) {
                isLoading.postValue(false);
                // A null result keeps the records already shown instead of clearing them.
                if (result != null)
                    postUserRecords(result);
            }

            @Override
            public void onCancelled() {
                // Cancel and error must also lower the flag, or the loading indicator would stay
                // on; errors are not reported to observers in any other way.
                isLoading.postValue(false);
            }

            @Override
            public void onError(Exception ex) {
                isLoading.postValue(false);
            }
        }).post(request, UserRecords.class);
    }
}
