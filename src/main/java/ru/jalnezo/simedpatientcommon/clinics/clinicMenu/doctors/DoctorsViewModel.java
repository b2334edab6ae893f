/*
 * Loads the doctor list for one clinic branch and passes the loading state to a view.
 * StartHTTPLoading registers this object as the listener on the worker manager. The manager's
 * loader then calls onPreExecute, then onPostExecute or onCancelled, and also onError when the
 * request reported an exception. Each of these paths ends in onStopLoading. A successful result is
 * stored in workers and sent to the view through setRVData.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors;

import android.content.Context;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;

public class DoctorsViewModel implements OnAsynchronousProcessingChangesListener {
    public DoctorsViewModel(final IDoctorsView view, int clinicId, int branchId){
        this.view = view;
        this.clinicId = clinicId;
        this.branchId = branchId;
    }

    public interface IDoctorsView{
        void setRVData(List<WorkerDataModel> workers);
        void onStartLoading();
        void onStopLoading(String error);
    }

    private final int clinicId;
    private final int branchId;
    private final IDoctorsView view;
    private List<WorkerDataModel> workers;
    public List<WorkerDataModel> getWorkers(){
        return workers;
    }

    public void StartHTTPLoading(Context context){
        ApplicationDataManager.getInstance(context).getWorkerManager().StartHttpLoading(this, clinicId, branchId);
    }

    @Override
    public void onPreExecute() {
        view.onStartLoading();
    }

    @Override
    public void doInBackground() {

    }

    @Override
    public void onPostExecute(Object result) {
        // A null or differently typed result skips the update, so workers keeps whatever an
        // earlier load stored (null before the first success).
        if (result instanceof WorkerDataModel.WorkerListModel) {
            workers = ((WorkerDataModel.WorkerListModel) result).workers;
            view.setRVData(workers);
        }
        view.onStopLoading("");
    }

    @Override
    public void onCancelled() {
        view.onStopLoading("");
    }

    @Override
    public void onError(Exception ex) {
        view.onStopLoading(ex.toString());
    }
}
