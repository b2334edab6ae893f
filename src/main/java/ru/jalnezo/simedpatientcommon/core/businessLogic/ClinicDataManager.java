/*
 * Keeps one process-wide copy of the clinics and their branches from the CLINIC and BRANCH tables,
 * reloading it from the database when the copy is empty or a clinic is missing. CheckActuality
 * posts the application's clinic id to the server on an AsyncTask. Its background step saves each
 * returned clinic, which reloads the list, and its UI-thread step reports one outcome to the
 * listener. The list methods are synchronized on the instance, so a background reload does not
 * interleave with a reader.
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicIdentifikator;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

/**
 * Singleton: клиника приложения и её филиалы. Держит в памяти копию таблиц CLINIC/BRANCH и
 * обновляет их с сервера (CheckActuality).
 */
public class ClinicDataManager {
    private static final String TAG = "ClinicDataManager";

    private static ClinicDataManager instance;
    private Context mContext;
    private List<ClinicDataModel> mClinics = new ArrayList<>();
    private OnAsynchronousProcessingChangesListener listener;

    private ClinicDataManager(Context context) {
        // Only the application context is kept, so the singleton does not hold an activity.
        mContext = applicationContext(context);
    }

    private static Context applicationContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Копия в памяти сбрасывается, если приложение (его контекст) сменилось.
     */
    public static synchronized ClinicDataManager getInstance(Context context) {
        // A different application context replaces the stored one and drops the cached list, which
        // the next read reloads.
        if (instance == null) {
            instance = new ClinicDataManager(context);
        } else if (instance.mContext != applicationContext(context)) {
            instance.mContext = applicationContext(context);
            instance.mClinics = new ArrayList<>();
        }
        return instance;
    }

    //Идентификатор клиники, для которой собрано приложение
    public int getApplicationClinicId() {
        return DataPathDefault.clinicIdLoadFromXml(mContext);
    }

    //Загрузка клиник с филиалами из БД в память
    public synchronized ClinicDataManager LoadFromDB() {
        DBHelper dbHelper = new DBHelper(mContext);
        List<ClinicDataModel> clinics = dbHelper.ReadClinics();
        for (ClinicDataModel clinic : clinics) {
            clinic.Branches = dbHelper.ReadClinicBranches(clinic.ClinicId);
        }
        dbHelper.close();
        // mClinics is swapped only after every clinic has its branches attached.
        mClinics = clinics;
        return this;
    }

    public synchronized List<ClinicDataModel> getClinics() {
        // While the table is empty, every call reads the database again.
        if (mClinics.isEmpty())
            LoadFromDB();
        return mClinics;
    }

    /**
     * Null, если клиники нет ни в памяти, ни в БД.
     */
    public synchronized ClinicDataModel getLocalClinic(int clinicId) {
        ClinicDataModel clinic = findClinic(clinicId);
        // A miss forces one reload, which picks up clinics saved since the last load.
        if (clinic == null) {
            LoadFromDB();
            clinic = findClinic(clinicId);
        }
        return clinic;
    }

    /**
     * Клиника по порядковому номеру; null, если номер вне списка.
     */
    public synchronized ClinicDataModel getLocalClinicNum(int index) {
        List<ClinicDataModel> clinics = getClinics();
        if (index < 0 || index >= clinics.size())
            return null;
        return clinics.get(index);
    }

    private ClinicDataModel findClinic(int clinicId) {
        for (ClinicDataModel clinic : mClinics)
            if (clinic.ClinicId == clinicId)
                return clinic;
        return null;
    }

    //Чтение клиники с филиалами прямо из БД
    public ClinicDataModel ReadClinic(int clinicId) {
        DBHelper dbHelper = new DBHelper(mContext);
        ClinicDataModel clinic = dbHelper.ReadClinic(clinicId);
        if (clinic != null)
            clinic.Branches = dbHelper.ReadClinicBranches(clinicId);
        dbHelper.close();
        return clinic;
    }

    public ClinicDataManager SetOnAsynchronousProcessingChangesListener(OnAsynchronousProcessingChangesListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Запрашивает у сервера клинику приложения с филиалами и сохраняет её в БД. Слушатель получает
     * ровно один итог: onPostExecute(список клиник), onError(исключение) или onCancelled (сервер
     * ответил без данных).
     */
    public void CheckActuality() {
        String url = DataPathDefault.getServerUrl(mContext) + mContext.getResources().getString(R.string.clinic_data_check_actuality);
        // The listener is captured when the task is created, so setting another one later does not
        // affect this run.
        new ClinicActualityLoader(url, getApplicationClinicId(), listener).execute();
    }

    /**
     * Новая клиника добавляется (и для неё загружаются настройки: заставка запрашивает их только
     * для клиник, уже бывших в БД), известная обновляется.
     */
    synchronized void saveClinic(ClinicDataModel clinic) {
        // A missing branch list becomes empty, and each branch gets the clinic id as medorgId
        // before saving.
        if (clinic.Branches == null)
            clinic.Branches = new ArrayList<>();
        for (BranchDataModel branch : clinic.Branches)
            branch.medorgId = clinic.ClinicId;
        DBHelper dbHelper = new DBHelper(mContext);
        // isNew is taken before the write because LoadFromDB afterwards makes the clinic present.
        boolean isNew = dbHelper.ReadClinic(clinic.ClinicId) == null;
        if (isNew)
            dbHelper.AddClinic(clinic);
        else
            dbHelper.EditClinic(clinic);
        dbHelper.close();
        LoadFromDB();
        if (isNew)
            SettingsManager.loadingSettingsAndSaveInDb(mContext, clinic.ClinicId);
    }

    private class ClinicActualityLoader extends AsyncTask<Void, Void, ResponseModel<ClinicDataModel[]>> {
        private final String url;
        private final int clinicId;
        private final OnAsynchronousProcessingChangesListener listener;

        ClinicActualityLoader(String url, int clinicId, OnAsynchronousProcessingChangesListener listener) {
            this.url = url;
            this.clinicId = clinicId;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null)
                listener.onPreExecute();
        }

        @Override
        protected ResponseModel<ClinicDataModel[]> doInBackground(Void... voids) {
            // The listener's doInBackground runs on the worker thread, before the request.
            if (listener != null)
                listener.doInBackground();
            ClinicIdentifikator request = new ClinicIdentifikator();
            request.medorgId = clinicId;
            HttpHelper<ClinicDataModel[]> helper = new HttpHelper<>();
            helper.setContext(mContext);
            ResponseModel<ClinicDataModel[]> response = helper.SendPost(url, request, ClinicDataModel[].class);
            // A save failure is put into the response so that onPostExecute reports it through
            // onError. Clinics saved before the failure stay saved.
            try {
                if (response.exception == null && response.data != null)
                    for (ClinicDataModel clinic : response.data)
                        saveClinic(clinic);
            } catch (Exception ex) {
                response.exception = ex;
            }
            return response;
        }

        @Override
        protected void onPostExecute(ResponseModel<ClinicDataModel[]> response) {
            // An exception wins over data. With data, the listener gets the reloaded list rather
            // than the server array. With neither, onCancelled is used.
            if (response.exception != null) {
                SLogger.e(TAG, "Не удалось обновить данные клиники: " + response.exception);
                if (listener != null)
                    listener.onError(response.exception);
            } else if (response.data != null) {
                if (listener != null)
                    listener.onPostExecute(getClinics());
            } else {
                SLogger.w(TAG, "Сервер не вернул данные клиники: " + response.statusCode);
                if (listener != null)
                    listener.onCancelled();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancelling the task reaches the listener through the same onCancelled as an empty
            // reply.
            if (listener != null)
                listener.onCancelled();
        }
    }
}
