/*
 * Fetches a patient's reception records from the server and reads and writes them in the local
 * database through DBHelper. LoadReceptionRecords starts an AsyncTask that posts the barcode and
 * clinic id. The listener gets onResponseStart before the request, then onResponseError and/or
 * onResponseExecute afterwards, all on the UI thread. The current patient is looked up in the
 * database as the user marked last selected and cached for getBarcode and AddRecordHistory. Each
 * database method opens its own DBHelper.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.businessLogic.ReceptionRecordDataManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.AuthorizationResponseModel;
import ru.jalnezo.simedpatientcommon.core.entities.Clinic_PatientDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ReceptionDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.reception.MedorganizationRecordHistoryDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.reception.MedorganizationRecordModel;
import ru.jalnezo.simedpatientcommon.core.entities.reception.ReceptionRecordsResponseModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

/**
 * Получение данных медорганизации (номер бар-кода, история записей)
 *
 * @see ReceptionMainPresenter
 */

public class ReceptionMainRepository {

    /**
     * Filled lazily by getCurrentPatient; setCurrentPatient can preset it so the database lookup
     * is skipped.
     */
    UserDataModel currentPatient;

    public void setCurrentPatient(UserDataModel currentPatient) {
        this.currentPatient = currentPatient;
    }

    public UserDataModel getCurrentPatient(Context context) {
        // A null lookup result is not cached, so each call queries the database again until a
        // last-selected user exists.
        if(currentPatient == null)
            currentPatient = getCurrentUser(context);
        return currentPatient;
    }


    /**
     * Выполняет запрос ссылочных значений записи на прием в медорганизации
     *
     *
     * @param URL           - строка пути доступа к веб-сервису
     * @param barCode       - уникальное значение пользователя
     * @param patientId     - код пациента
     * @param medorgId      - id медоргназации на сервере
     * @param responseListener - слушатель состояния запроса
     */
    public void LoadReceptionRecords(String URL, String barCode, int patientId, int medorgId,
                                     OnResponseReceptionRecordStateChangedListener
                                             responseListener) {
        // Each call creates and runs a new task, since an AsyncTask instance can be executed only
        // once.
        new HttpLoaderReceptionData(responseListener, URL, medorgId, barCode, patientId).execute();
    }

    /**
     * Возвращает значение бар-кода привязанное к клинике у текущего авторизованного пользователя
     *
     * @param context - контекст приложения
     * @param clinicId - id медорганизации для получения бар-кода
     * @return - номер BarCode (для запроса в качестве RequestModel)
     */
    public String getBarcode(Context context, int clinicId) {
        String s ="";
        // Returns the initial empty value when no patient is selected or no clinic-patient row
        // matches.
        if (getCurrentPatient(context) != null) {
            int currentPatientId = getCurrentPatient(context).PatientId;
            List<Clinic_PatientDataModel> listPatientClinics = new DBHelper(context)
                    .ReadClinic_Patients(clinicId);
            // Takes the first row for the current patient among the rows read for this clinic.
            for (Clinic_PatientDataModel patientModel : listPatientClinics) {
                if (patientModel.PatientId == currentPatientId) {
                    s = patientModel.Barcode;
                    break;
                }
            }
        }
        return s;
    }


    /**
     * Возвращает текущего авторизованного пользователя
     *
     * @param context   - контекст приложения
     */
    public UserDataModel getCurrentUser(Context context) {
        List<UserDataModel> listModel = new DBHelper(context).ReadPatients();
        for (UserDataModel userModel : listModel) {
            // The first patient with the last-selected flag wins; returns null if none is flagged.
            if (userModel.isLastSelected()) {
                return userModel;
            }
        }
        return null;
    }

    /**
     * Чтение записей на прием
     */
    public List<ReceptionDataModel> ReadUserRecords(Context context) {
        DBHelper db = new DBHelper(context);
        List<ReceptionDataModel> list = db.ReadAllRecords();
        return list;
    }

    /**
     * Сохранение оценки пользователя к приему
     */
    public boolean SaveRecordEvaluetion(Context context, ReceptionDataModel record, String comment,
                                        float evaluation) {
        DBHelper db = new DBHelper(context);
        return db.SaveRecordEvaluation(record, comment, evaluation);
    }

    /**
     * Сохранение записи, полученной с сервера
     */
    public void AddRecordHistory(Context context, MedorganizationRecordHistoryDataModel record,
                                 int branchId, int clinicId) {
        DBHelper db = new DBHelper(context);
        // The patient id comes from the cached current patient, not from the record.
        db.AddReceptionRecordHistory(record, branchId, getCurrentPatient(context).PatientId,
                clinicId);
    }

    /**
     * Converts the server model to history records and returns what ReceptionRecordDataManager
     * makes of them.
     */
    public List<ReceptionDataModel> dataSynchronization(Context context, MedorganizationRecordModel modelResult){
        return  ReceptionRecordDataManager.getInstance(context)
                .synchronizationData(modelResult.convertToRecordHistoryList());
    }



    /**
     * Inner task that runs the POST off the UI thread and reports to the listener on the UI
     * thread.
     */
    private class HttpLoaderReceptionData
            extends AsyncTask<Void, Void, MedorganizationRecordModel> {
        private final String url;
        private final String barcode;
        private final int medorgId;
        private final int patientId;
        private final OnResponseReceptionRecordStateChangedListener onResponseReceptionRecordStateChangedListener;
        private AuthorizationResponseModel authorizationResult;
        /** Текст ошибки запроса, передается слушателю в потоке UI */
        private String errorMessage;

        public HttpLoaderReceptionData(OnResponseReceptionRecordStateChangedListener
                                               onResponseReceptionRecordStateChangedListener, String url, int medorgId, String barcode, int patientId) {
            this.onResponseReceptionRecordStateChangedListener = onResponseReceptionRecordStateChangedListener;
            this.url = url;
            this.barcode = barcode;
            this.medorgId = medorgId;
            this.patientId = patientId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the view can show loading before the
            // request starts.
            onResponseReceptionRecordStateChangedListener.onResponseStart();
        }

        @Override
        protected MedorganizationRecordModel doInBackground(Void... params) {
            // The request body holds only the barcode and clinic id; patientId stays in the task
            // and is set on the result afterwards.
            ReceptionRecordsResponseModel requestModel = new ReceptionRecordsResponseModel();
            requestModel.barcode = this.barcode;
            requestModel.medorg_id = this.medorgId;
            HttpHelper<MedorganizationRecordModel> helper = new HttpHelper<>();
            ResponseModel<MedorganizationRecordModel> responseModel =
                    helper.SendPost(url, requestModel, MedorganizationRecordModel.class);
            // Failures are read from LastException after the call. The message is kept for
            // onPostExecute because listener callbacks must run on the UI thread.
            if (helper.LastException != null) {
                errorMessage = helper.ExceptionTypeString +
                        ": " + helper.LastException.toString();
            }
            return responseModel.data;
        }

        @Override
        protected void onPostExecute(MedorganizationRecordModel result) {
            // If the request recorded an error but data still arrived, the listener gets the error
            // first and then the result.
            if (errorMessage != null) {
                onResponseReceptionRecordStateChangedListener.onResponseError(errorMessage);
            }
            // A null result with no recorded exception is reported as "Empty response"; in both
            // cases processing stops here.
            if (result == null) {
                if (errorMessage == null) {
                    onResponseReceptionRecordStateChangedListener.onResponseError("Empty response");
                }
                return;
            }
            // Stamps the patient id onto the result, since the request body did not carry it.
            result._patient_id = patientId;
            onResponseReceptionRecordStateChangedListener.onResponseExecute(result);
            super.onPostExecute(result);
        }
    }

    /**
     * Интерфейс для организации слушателя при загрузке записи(ей) на прием
     */
    public interface OnResponseReceptionRecordStateChangedListener {
        /**
         * Выполняется при начале запроса на сервер
         */
        void onResponseStart();

        /**
         *
         * Выполняется после получения результата записи ссылочных значений
         * записи на прием в медорганизацию
         *
         * @param result - полученный результат (@MedorganizationRecordModel)
         */
        void onResponseExecute(MedorganizationRecordModel result);

        /**
         * The presenter's implementation only turns the loading state off.
         */
        void onDestroy();

        /**
         * Receives either an exception description or "Empty response".
         */
        void onResponseError(String Error);
    }
}
