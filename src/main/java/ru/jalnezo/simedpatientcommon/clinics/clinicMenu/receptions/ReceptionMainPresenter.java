package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions;

import android.content.Context;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.ReceptionDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.reception.MedorganizationRecordHistoryDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.reception.MedorganizationRecordModel;

/**
 * Обработка действий пользователя и взаимодействие с Repository c данными медорганизации
 *
 * @see IReceptionMainView
 * @see ReceptionMainRepository
 */
public class ReceptionMainPresenter {
    IReceptionMainView mView;
    private final ReceptionMainRepository mRepository;

    public ReceptionMainPresenter(IReceptionMainView view) {
        this.mView = view;
        mRepository = new ReceptionMainRepository();
    }

    /**
     * Формирует запрос данных записи массивом на прием и передает их представлению
     * @param path     - адрес получения записи на прием
     * @param clinicId - id медорганизации
     * @param context - контекст приложения
     */
    public void getReceptionRecords(String path, int clinicId, Context context) {
        String barcode = mRepository.getBarcode(context, clinicId);
        // With no logged-in user, patient id 0 is sent. The current user is looked up twice.
        int patientId = ApplicationDataManager.getInstance(context).getUserManager().getCurrentUser() != null?
                ApplicationDataManager.getInstance(context).getUserManager().getCurrentUser().PatientId : 0;
        mRepository.LoadReceptionRecords(path, barcode,
                patientId, clinicId, mResponseReceptionRecordsListener);
    }

    /**
     * The repository calls this listener from AsyncTask's pre- and post-execute steps, which run
     * on the UI thread, so the view can be updated directly.
     */
    ReceptionMainRepository.OnResponseReceptionRecordStateChangedListener mResponseReceptionRecordsListener
            = new ReceptionMainRepository.OnResponseReceptionRecordStateChangedListener() {

        @Override
        public void onResponseStart() {
            mView.LoadingView(true);
        }

        @Override
        public void onResponseExecute(MedorganizationRecordModel result) {
            // Loading is switched off before data or an error reaches the view.
            mView.LoadingView(false);
            // The repository calls this only with a non-null result, after stamping it with the
            // requesting patient's id.
            List<MedorganizationRecordHistoryDataModel> list = result.convertToRecordHistoryList();
            mView.setRVData(list);
        }

        @Override
        public void onDestroy() {
            mView.LoadingView(false);
        }

        @Override
        public void onResponseError(String errorMsg) {
            mView.LoadingView(false);
            mView.LoadingError(errorMsg);
        }
    };

    /**
     * Получает сохраненные данные из БД
     * @param context - контекст приложения
     */
    public List<ReceptionDataModel> ReadUserRecords(Context context) {
        return mRepository.ReadUserRecords(context);
    }

    /**
     * Сохраняет отзыв пользователя для записи на прием в БД
     * @param context - контекст приложения
     * @param record - запись на прием
     * @param comment - пользовательский отзыв об услугах
     * @param evaluation - оценка посещения
     */
    public boolean SaveRecordEvaluation(Context context, ReceptionDataModel record, String comment,
                                        float evaluation) {
        return mRepository.SaveRecordEvaluetion(context, record, comment, evaluation);
    }

    /**
     * The repository stores the record under the current patient, so a current patient must exist
     * when this is called.
     */
    public void AddRecordNew(Context context, MedorganizationRecordHistoryDataModel record,
                             int branchId, int clinicId) {
        mRepository.AddRecordHistory(context, record, branchId, clinicId );

    }
}
