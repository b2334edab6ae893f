/*
 * Fetches the list of workers for a clinic branch over HTTP and reports progress to a listener.
 * One process-wide instance, obtained through getInstance, keeps the latest application context.
 * StartHttpLoading creates a fresh AsyncTask for each request. That task builds the endpoint from
 * string resources, posts a WorkersRequestModel and forwards the AsyncTask lifecycle callbacks to
 * the listener.
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.WorkersRequestModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

public class WorkersHTTPManager {
    private List<WorkerDataModel> mWorkers;
    private static final String TAG = "UserDataManager";

    private static WorkersHTTPManager instance;
    private Context mContext;

    private boolean isAllWorkersLoaded = false;

    private WorkersHTTPManager() {

    }
    private WorkersHTTPManager(Context context) {
        mContext = context;
    }

    /**
     * synchronized so that concurrent first calls create a single instance. Each call stores the
     * caller's application context, and later loaders read their resources from it.
     */
    public static synchronized WorkersHTTPManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkersHTTPManager(context.getApplicationContext());
        }
        else {
            // The comparison is by reference, so the stored context is replaced only when a
            // different application context object is passed.
            if (instance.mContext != context.getApplicationContext()) {
                instance.mContext = context.getApplicationContext();
            }
        }
        return instance;
    }

    public void StartHttpLoading(OnAsynchronousProcessingChangesListener listener, int clinicId, int branchId) {
        // A new loader is needed for each call because an AsyncTask instance can be executed only
        // once; execute() uses the default serial executor, so concurrent requests queue behind
        // each other.
        HTTPWorkersLoader loader = new HTTPWorkersLoader(listener, clinicId, branchId);
        loader.execute();
    }

    private class HTTPWorkersLoader extends AsyncTask<Void, Void, WorkerDataModel.WorkerListModel> {
        private String url = "";
        private OnAsynchronousProcessingChangesListener listener;
        WorkerDataModel.WorkerListModel workers;
        private final int clinicId;
        private final int branchId;
        public HTTPWorkersLoader(OnAsynchronousProcessingChangesListener listener, int clinicId, int branchId) {
            // The URL is resolved on the calling thread from the context current at construction:
            // server_url followed directly by workers_api, with no separator added.
            String url = mContext.getResources().getString(R.string.server_url);
            String api = mContext.getResources().getString(R.string.workers_api);
            this.url = url + api;
            this.listener = listener;
            this.clinicId = clinicId;
            this.branchId = branchId;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onPreExecute();
            }
        }
        @Override
        protected WorkerDataModel.WorkerListModel doInBackground(Void... voids) {
            // Called on the worker thread, before the request is sent.
            if (listener != null) {
                listener.doInBackground();
            }
            WorkersRequestModel model = new WorkersRequestModel();
            model.branchId = branchId;
            // The clinic id is sent as medorgId.
            model.medorgId = clinicId;

            HttpHelper<WorkerDataModel.WorkerListModel> sModel = new HttpHelper<>();
            ResponseModel<WorkerDataModel.WorkerListModel> response = sModel.SendPost(url, model, WorkerDataModel.WorkerListModel.class);

            // A failure is reported through onError here, but the method still returns
            // response.data, so onPostExecute follows the error callback.
            if (sModel.LastException != null && listener != null) {
                listener.onError(sModel.LastException);
            }
            workers = response.data;
            return workers;
        }
        @Override
        protected void onPostExecute(WorkerDataModel.WorkerListModel result) {
            // Runs on the main thread and hands the result, possibly null, on unchanged.
            super.onPostExecute(result);
            if (listener != null) {
                listener.onPostExecute(result);
            }
        }

        /**
         * Both cancel variants map to one listener.onCancelled. A cancelled task never reaches
         * onPostExecute.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (listener != null) {
                listener.onCancelled();
            }
        }

        @Override
        protected void onCancelled(WorkerDataModel.WorkerListModel workerListModel) {
            super.onCancelled(workerListModel);
        }
    }
}
