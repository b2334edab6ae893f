/*
 * Keeps an in-memory cache of the patient's clinic appointment history read from the local
 * database, with one shared instance per process that getInstance returns. LoadingAllData reads
 * every history row, attaches each clinic's logo through the clinic manager, and marks the cache
 * as loaded with a timestamp. synchronizationData takes records fetched from the server and writes
 * to the database only those not already in the cache. It then reloads the cache and returns it
 * converted to ReceptionDataModel. The cache has to be loaded before the comparison, and
 * synchronizationData loads it itself when needed.
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Stack;

import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ReceptionDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.reception.MedorganizationRecordHistoryDataModel;

/**
 * Управление данными записи на прием по клиникам пациента.
 * Класс-одиночка
 */
public class ReceptionRecordDataManager {
    /**
     * The single shared instance, created lazily in getInstance under the class lock.
     */
    private static ReceptionRecordDataManager instance;
    private List<MedorganizationRecordHistoryDataModel> mRecords;
    private Context mContext;
    /**
     * isLoaded is set only by LoadingAllData, and loadingDate records when the cache was last
     * filled.
     */
    public boolean isLoaded = false;
    public Calendar loadingDate = null;

    private ReceptionRecordDataManager(){
    }

    private ReceptionRecordDataManager(Context context) {
        mContext = context;
    }

    /**
     * Holds the application context rather than the caller's own. A later caller with a different
     * application context replaces the stored one, so the singleton never keeps an Activity alive.
     */
    public static synchronized ReceptionRecordDataManager getInstance(Context context){
        if(instance == null){
            instance = new ReceptionRecordDataManager(context.getApplicationContext());
        }
        else if(instance.mContext != context.getApplicationContext()){
            instance.mContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Replaces the cache wholesale with every history row, so a list handed out earlier by
     * getLocalRecords stops being the cache.
     */
    public void LoadingAllData(){
        DBHelper helper = new DBHelper(mContext);
        mRecords = helper.ReadAllReceptionRecordHistory();
        addLogos();
        isLoaded = true;
        loadingDate = new GregorianCalendar();
    }

    /**
     * Nothing happens when the database read returned null. Otherwise each record's MedorgId is
     * looked up among the clinic manager's local clinics to take that clinic's logo.
     */
    private void addLogos() {
        if(mRecords != null){
            ClinicDataManager clinicManager = ApplicationDataManager.getInstance(mContext).getClinicManager();
            for(MedorganizationRecordHistoryDataModel zap : mRecords){
                zap.setImage(clinicManager.getLocalClinic(zap.MedorgId).getLogo());
            }
        }
    }

    /**
     * Never returns null: when nothing is loaded, an empty list is created, and it becomes the
     * cache itself.
     */
    public List<MedorganizationRecordHistoryDataModel> getLocalRecords() {
        if(mRecords == null) mRecords = new ArrayList<>();
        return mRecords;
    }

    /**
     * Сравнивает переданное значение со списком локальных данных и добавляет в бд отсутствующие записи.
     * @param sourceList записи, полученные с сервера
     * @return Возвращает что в итоге записано в бд.
     */
    public List<ReceptionDataModel> synchronizationData(List<MedorganizationRecordHistoryDataModel> sourceList){
        // A null input returns an empty list without touching the database or the cache.
        if(sourceList == null){
            return new ArrayList<ReceptionDataModel>();
        }

        if(!isLoaded){
            LoadingAllData();
        }

        // Holds the indexes of source records missing locally. A match needs a positive
        // OriginalRecordId plus equal PatientId and BranchId, so a record with id 0 or below is
        // written on every sync. Example: with sources A(id 5), B(id 0), C(id 7) and only A
        // cached, the stack holds 1 and then 2.
        Stack<Integer> newElement = new Stack<>();
        int number = 0;
        for(MedorganizationRecordHistoryDataModel zap :sourceList){
            boolean isHave = false;
            for(MedorganizationRecordHistoryDataModel newZap : getLocalRecords()){
                if(zap.OriginalRecordId > 0 && zap.OriginalRecordId == newZap.OriginalRecordId &&
                        zap.PatientId == newZap.PatientId &&
                        zap.BranchId == newZap.BranchId ){
                    isHave = true;
                    break;
                }
            }
            if(!isHave){
                newElement.push(number);
            }
            number++;
        }

        DBHelper helper = new DBHelper(mContext);
        if(newElement.size() > 0){
            // Popping the stack inserts from the highest index down, so in the example C is
            // written before B. Source records are not compared with each other, so a duplicate
            // within sourceList is written twice.
            while (!newElement.empty()){
                MedorganizationRecordHistoryDataModel old = sourceList.get(newElement.pop());
                // Copies the fields into a fresh model for the insert, and passes the branch,
                // patient and clinic ids separately.
                MedorganizationRecordHistoryDataModel cur = new MedorganizationRecordHistoryDataModel();
                cur.Date = old.Date;
                cur.Time = old.Time;
                cur.Doctor = old.Doctor;
                cur.Worker = old.Worker;
                cur.setImage(old.getImage());
                cur.OriginalRecordId = old.OriginalRecordId;
                cur.Duration = old.Duration;
                cur.BranchId = old.BranchId;
                cur.PatientId = old.PatientId;
                cur.MedorgId = old.MedorgId;
                cur.MedorganizationName = old.MedorganizationName;
                cur.BranchName = old.BranchName;
                cur.comment = old.comment;
                cur.evaluation = old.evaluation;
                helper.AddReceptionRecordHistory(cur, old.BranchId, old.PatientId, old.MedorgId);
            }
        }

        //TODO добавить сообщение об удалении записи из БД, если такой существует

        LoadingAllData();
        // Reloads so the result includes the rows just written, with their logos. The whole cache
        // is returned, not only the new entries.
        return ReceptionDataModel.ConvertFromMedorganizationRecordHistoryDataModel(mRecords);
    }
}
