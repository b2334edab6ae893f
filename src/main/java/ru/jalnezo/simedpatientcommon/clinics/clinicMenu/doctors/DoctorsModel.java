/*
 * Mediates between a doctors list screen and the worker manager. It starts the HTTP load with
 * itself as the listener, keeps the last worker list it received, and turns the load callbacks
 * into IDoctorsView calls.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors;

import android.content.Context;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;

public class DoctorsModel implements OnAsynchronousProcessingChangesListener {

    private final IDoctorsView view;
    private final int clinicId;
    private final int branchId;
    /**
     * Replaced only when onPostExecute receives a WorkerListModel; otherwise the previous list, or
     * null, remains.
     */
    private List<WorkerDataModel> workers;

    public List<WorkerDataModel> getWorkers() {
        return workers;
    }

    public DoctorsModel(IDoctorsView view, int clinicId, int branchId) {
        this.view = view;
        this.clinicId = clinicId;
        this.branchId = branchId;
    }

    public void StartHTTPLoading(Context context){
        ApplicationDataManager dataManager = ApplicationDataManager.getInstance(context);
        dataManager.getWorkerManager().StartHttpLoading(this, clinicId, branchId);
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
        if (result instanceof WorkerDataModel.WorkerListModel) {
            workers = ((WorkerDataModel.WorkerListModel) result).workers;
            view.setRVData(workers);
        }
        // Loading is ended for every result, even one of another type that leaves the list
        // unchanged.
        view.onStopLoading("");
    }

    @Override
    public void onCancelled() {
        view.onStopLoading("");
    }

    @Override
    public void onError(Exception e) {
        // The exception's toString text is passed on as the error; completion and cancellation
        // pass an empty string.
        view.onStopLoading(e.toString());
    }

    public interface IDoctorsView{
        void setRVData(List<WorkerDataModel> data);
        void onStartLoading();
        void onStopLoading(String toString);
    }
}
