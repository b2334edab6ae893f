/*
 * Loads the patient's problems and the clinic's problem categories through ProblemsRepository, and
 * publishes them, a loading flag and the last error as LiveData. Results arrive through listener
 * callbacks and are published with postValue, so the callbacks may run off the main thread.
 * selectedUser ties the list to the latest request: updateProblems records the user first, a reply
 * for any other user is dropped, and updateProblemsWithAlreadySelectedUser repeats that request.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemCategory;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemInfo;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemListResponse;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.UserInformationRequestModel;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;

/**
 * Список обращений пациента (живёт на уровне активности, чтобы его можно было обновить при
 * возврате из переписки).
 */
public class ProblemsViewModel extends ViewModel {

    private final MutableLiveData<List<ProblemInfo>> problems = new MutableLiveData<>();
    private final MutableLiveData<ProblemCategory[]> categories = new MutableLiveData<>();
    /**
     * Starts as false, so observers see a defined value before the first request.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    /**
     * Holds only the most recent error from either request. It is not cleared on success, so a
     * newly attached observer receives the old value.
     */
    private final MutableLiveData<Exception> lastException = new MutableLiveData<>();

    /**
     * Пациент, для которого список загружался последним.
     */
    private UserInformationRequestModel selectedUser;

    public LiveData<List<ProblemInfo>> getProblems() {
        return problems;
    }

    public LiveData<ProblemCategory[]> getCategories() {
        return categories;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Exception> getLastException() {
        return lastException;
    }

    public void updateProblems(Context context, UserInformationRequestModel user) {
        // Set before the request starts, so the reply check below compares against the latest
        // call.
        selectedUser = user;
        ProblemsRepository.getProblemsList(context, user, new OnAsynchronousProcessingChangesListener<ProblemListResponse>() {
            @Override
            public void onPreExecute() {
                loading.postValue(true);
            }

            @Override
            public void doInBackground() {
            }

            @Override
            public void onPostExecute(ProblemListResponse result) {
                // The flag is cleared even for a reply that is then discarded.
                loading.postValue(false);
                // Reference comparison. Example: updateProblems(A) and then updateProblems(B); if
                // A's reply arrives after that, it is ignored.
                if (user != selectedUser)
                    return;
                // A null response or a null list becomes an empty list, so observers never get
                // null from here.
                problems.postValue(result == null || result.problems == null ? new ArrayList<>() : result.problems);
            }

            @Override
            public void onCancelled() {
                loading.postValue(false);
            }

            @Override
            public void onError(Exception ex) {
                loading.postValue(false);
                lastException.postValue(ex);
            }
        });
    }

    /**
     * Перечитывает список для того же пациента; если список ещё не открывался, ничего не делает.
     */
    public void updateProblemsWithAlreadySelectedUser(Context context) {
        if (selectedUser != null)
            updateProblems(context, selectedUser);
    }

    public void updateCategories(Context context, int clinicId) {
        ProblemsRepository.getProblemCategories(context, clinicId, new OnAsynchronousProcessingChangesListener<ProblemCategory[]>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
            }

            @Override
            public void onPostExecute(ProblemCategory[] result) {
                // A null result leaves the previous categories in place.
                if (result != null)
                    categories.postValue(result);
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onError(Exception ex) {
                lastException.postValue(ex);
            }
        });
    }
}
