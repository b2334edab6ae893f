/*
 * Connects the problem-creation views to ProblemsRepository. It loads the categories for a clinic
 * and sends a new problem, turning request progress into showLoading and hideLoading calls and
 * passing results to the IProblemCreationView. Each request has its own listener field. The send
 * listener posts every view update to the main looper through a Handler, so view changes run on
 * the main thread whatever thread the callback arrives on. The category listener calls the view on
 * whichever thread invokes it.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.creation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.ProblemsRepository;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.CreateProblemRequestModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.CreateProblemResponseModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemCategory;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;

public class ProblemCreationPresenter {
    private final Context mContext;
    /**
     * May be null. The showLoading, hideLoading and setProblemCategories helpers check it before
     * use.
     */
    IProblemCreationView mView;

    public ProblemCreationPresenter(Context context, IProblemCreationView view) {
        this.mView = view;
        this.mContext = context;
    }

    /**
     * Starts the send asynchronously. The outcome arrives later in onProblemResponseListener.
     */
    public void sendProblem(CreateProblemRequestModel model) {
        ProblemsRepository.sendProblem(mContext, model, onProblemResponseListener);
    }

    /**
     * Turns the category request's lifecycle into loading state and a category list on the view.
     */
    OnAsynchronousProcessingChangesListener<ProblemCategory[]> onProblemCategoriesResponseListener
            = new OnAsynchronousProcessingChangesListener<ProblemCategory[]>() {

        @Override
        public void onPreExecute() {
            showLoading();
        }

        @Override
        public void doInBackground() {
        }

        @Override
        public void onPostExecute(ProblemCategory[] result) {
            hideLoading();
            // A null result is passed on unchanged. The views turn it into an empty array.
            setProblemCategories(result);
        }

        @Override
        public void onCancelled() {
            hideLoading();
        }

        // Errors only hide the spinner. Categories stay unset, so the view will not build a send
        // request.
        @Override
        public void onError(Exception e) {
            hideLoading();
        }
    };

    public void updatePromlemCategoriesView(int clinicId) {
        ProblemsRepository.getProblemCategories(mContext, clinicId, onProblemCategoriesResponseListener);
    }

    private void showLoading() {
        if (mView != null)
            mView.showLoading();
    }

    private void hideLoading() {
        if (mView != null)
            mView.hideLoading();
    }

    /**
     * Handles the send request. Each callback wraps its work in a Runnable posted to the main
     * looper.
     */
    OnAsynchronousProcessingChangesListener<CreateProblemResponseModel> onProblemResponseListener
            = new OnAsynchronousProcessingChangesListener<CreateProblemResponseModel>() {
        @Override
        public void onPreExecute() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
        }

        @Override
        public void doInBackground() {
        }

        @Override
        public void onPostExecute(CreateProblemResponseModel result) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    // The reply, which may be null, goes to the view. The view decides whether to
                    // show success.
                    mView.onSuccessfulMessageSending(result);
                }
            });
        }

        @Override
        public void onCancelled() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }

        @Override
        public void onError(Exception e) {
            // Logs the failure with its stack trace before the user-facing toast is posted.
            Log.e("ProblemCreationPresenter", "Problem sending failed", e);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    // The toast uses the context given to the constructor, so it still appears
                    // even though the view is not involved.
                    ToastMaster.Message(mContext, "Обращение не отправлено. Проверьте подключение к интернету");
                }
            });
        }
    };

    /**
     * Routes the loaded categories to the view, if there is one.
     */
    private void setProblemCategories(ProblemCategory[] result) {
        if (mView != null)
            mView.setProblemCategoriesView(result);
    }

}
