/*
 * Holds the state of the messages screen for one problem: categories, the problem with its
 * messages, an image attached before sending, and the message images already loaded. Requests go
 * through ProblemsRepository with the shared Listener, which drives the loading flag and
 * lastException for each call. currentProblemId gates replies: updateProblemInformation switches
 * it and clears the shown problem, and later replies for another problem are dropped. sendMessage
 * chains into updateProblemInformation, so the problem is re-read after a send while it is still
 * open.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.messages;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;

import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.ProblemsRepository;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.AddMessageToProblemRequestResponse;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.AddProblemMessageRequestModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemCategory;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemInfo;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemInformationRequestModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.UserInformationRequestModel;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;

/**
 * Данные экрана переписки по обращению (живёт на уровне активности): категории, обращение,
 * прикреплённое изображение и уже загруженные изображения сообщений.
 */
public class ProblemMessagesViewModel extends ViewModel {

    private final MutableLiveData<Exception> lastException = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<ProblemCategory[]> problemCategories = new MutableLiveData<>();
    private final MutableLiveData<ProblemInfo> problemInformation = new MutableLiveData<>();
    /**
     * Set with setValue, so setImageBitmap must be called on the main thread.
     */
    private final MutableLiveData<Bitmap> imageBitmap = new MutableLiveData<>();
    /**
     * Starts with an empty map, and only that same map is ever posted, so getValue is not null.
     */
    private final MutableLiveData<HashMap<Long, String>> problemImages = new MutableLiveData<>(new HashMap<>());

    /**
     * Обращение, которое сейчас открыто: ответы по другим обращениям отбрасываются.
     */
    private Long currentProblemId;

    public LiveData<Exception> getLastException() {
        return lastException;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<ProblemCategory[]> getProblemCategories() {
        return problemCategories;
    }

    public LiveData<ProblemInfo> getProblemInformation() {
        return problemInformation;
    }

    public LiveData<Bitmap> getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap.setValue(bitmap);
    }

    /**
     * Изображения сообщений по их id; значение не бывает null.
     */
    public LiveData<HashMap<Long, String>> getProblemImages() {
        return problemImages;
    }

    /**
     * Можно вызывать из фонового потока.
     */
    public void postProblemImagesItem(long messageId, String image) {
        // The map is changed in place under its own lock, and the same instance is posted again,
        // so observers see one shared map that keeps growing.
        HashMap<Long, String> images = problemImages.getValue();
        synchronized (images) {
            images.put(messageId, image);
        }
        // postValue allows calls from any thread; several posts before the main thread runs
        // deliver only the last one, which is still the map holding every entry.
        problemImages.postValue(images);
    }

    public void updateProblemCategories(Context context, int clinicId) {
        ProblemsRepository.getProblemCategories(context, clinicId, new Listener<ProblemCategory[]>() {
            @Override
            public void onPostExecute(ProblemCategory[] result) {
                super.onPostExecute(result);
                if (result != null)
                    problemCategories.postValue(result);
            }
        });
    }

    /**
     * Вызывается из главного потока.
     */
    public void updateProblemInformation(Context context, UserInformationRequestModel user, Long problemId) {
        // A null id sends nothing and leaves the current problem unchanged.
        if (problemId == null)
            return;
        // Example: with problem 5 shown, opening 7 clears the view at once, and a late reply for 5
        // then fails the check below and is ignored. Reloading 5 keeps the shown data until the
        // new reply replaces it.
        if (!problemId.equals(currentProblemId)) {
            // Другое обращение: прежнее не показывается, пока не придёт новое.
            currentProblemId = problemId;
            problemInformation.setValue(null);
        }
        ProblemsRepository.getProblemInformation(context, new ProblemInformationRequestModel(user, problemId),
                new Listener<ProblemInfo>() {
                    @Override
                    public void onPostExecute(ProblemInfo result) {
                        super.onPostExecute(result);
                        // A null result keeps whatever is already shown.
                        if (result != null && problemId.equals(currentProblemId))
                            problemInformation.postValue(result);
                    }
                });
    }

    /**
     * @param contentType 1 - текст, 2 - изображение PNG в Base64
     */
    public void sendMessage(Context context, UserInformationRequestModel user, Long problemId, String msg, int contentType) {
        if (problemId == null)
            return;
        AddProblemMessageRequestModel request = new AddProblemMessageRequestModel(user, problemId, msg, contentType);
        ProblemsRepository.sendMessage(context, request, new Listener<AddMessageToProblemRequestResponse>() {
            @Override
            public void onPostExecute(AddMessageToProblemRequestResponse result) {
                // super clears the loading flag. The re-read below does not look at result, so it
                // also runs when the server returned no body. Because problemId equals
                // currentProblemId there, updateProblemInformation skips its setValue branch, so
                // calling it from this callback does not need the main thread.
                super.onPostExecute(result);
                // Переписка перечитывается, чтобы показать отправленное сообщение (если обращение
                // всё ещё открыто).
                if (problemId.equals(currentProblemId))
                    updateProblemInformation(context, user, problemId);
            }
        });
    }

    /**
     * Общая обработка запроса: индикатор загрузки и ошибки.
     */
    private class Listener<T> implements OnAsynchronousProcessingChangesListener<T> {
        @Override
        public void onPreExecute() {
            loading.postValue(true);
        }

        @Override
        public void doInBackground() {
        }

        @Override
        public void onPostExecute(T result) {
            loading.postValue(false);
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
    }
}
