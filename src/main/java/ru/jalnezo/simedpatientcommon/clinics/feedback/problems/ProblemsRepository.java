/*
 * Builds endpoint URLs for the clinic feedback ("problems") API and starts the HTTP requests that
 * use them. Each method joins the server base URL from DataPathDefault with a path taken from
 * string resources, then passes the request model, the expected result type and the caller's
 * listener to HttpAsyncHelper. Results arrive through the OnAsynchronousProcessingChangesListener
 * callbacks. The class keeps no state: every method is static and needs a Context only to read
 * resources and the server URL. The category lookup is the only GET and the only path with a
 * placeholder. The last method waits on HttpHelper and returns the parsed body directly.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.AddMessageToProblemRequestResponse;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.AddProblemMessageRequestModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.CreateProblemRequestModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.CreateProblemResponseModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.MessageDialog;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemCategory;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemInfo;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemInformationRequestModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemListResponse;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemMessageInformationRequest;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.UserInformationRequestModel;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;

public class ProblemsRepository {

    /**
     * отправка запроса о создании нового обращения
     */
    public static void sendProblem(Context context, CreateProblemRequestModel model, OnAsynchronousProcessingChangesListener<CreateProblemResponseModel> callback) {
        // The resource string is appended as it is, with no separator added, so it must be a
        // relative path that fits right after the server URL.
        String path = DataPathDefault.getServerUrl(context) + context.getResources().getString(R.string.feedback_create_problem);
        // The class literal tells HttpAsyncHelper which type to parse the response into, and the
        // parsed value is reported to callback.
        new HttpAsyncHelper<CreateProblemResponseModel>(path, callback).post(model, CreateProblemResponseModel.class);
    }

    /**
     * Получение из сети списка доступных категорий для клиники
     */
    public static void getProblemCategories(Context context, int clinicId, OnAsynchronousProcessingChangesListener<ProblemCategory[]> callback) {
        String path = DataPathDefault.getServerUrl(context)
                + context.getResources().getString(R.string.feedback_problem_categories);
        //подставляем в строку ид медорганизации
        path = path.replace("{MEDORG_ID}", clinicId + "");

        // Passing the array class lets the response be read as a list of categories rather than a
        // single object.
        new HttpAsyncHelper<ProblemCategory[]>(path, callback).get(ProblemCategory[].class);
    }

    /**
     * Fetches the user's list of problems by POSTing the user information model in the body
     * instead of putting it in the URL.
     */
    public static void getProblemsList(Context context, UserInformationRequestModel model, OnAsynchronousProcessingChangesListener<ProblemListResponse> callback) {
        String path = DataPathDefault.getServerUrl(context) + context.getResources().getString(R.string.problems_list);
        new HttpAsyncHelper<ProblemListResponse>(path, callback).post(model, ProblemListResponse.class);
    }

    /**
     * Получение информации об обращении
     */
    public static void getProblemInformation(Context context, ProblemInformationRequestModel model, OnAsynchronousProcessingChangesListener<ProblemInfo> callback) {
        String path = DataPathDefault.getServerUrl(context)
                + context.getResources().getString(R.string.problem_information);
        // Unlike the category lookup, the problem to fetch is identified by the posted model, not
        // by a URL placeholder.
        new HttpAsyncHelper<ProblemInfo>(path, callback).post(model, ProblemInfo.class);
    }

    /**
     * Adds a message to an existing problem by POSTing model to the add-message endpoint. The
     * listener receives the parsed AddMessageToProblemRequestResponse.
     */
    public static void sendMessage(Context context, AddProblemMessageRequestModel model, OnAsynchronousProcessingChangesListener<AddMessageToProblemRequestResponse> callback) {
        String path = DataPathDefault.getServerUrl(context)
                + context.getResources().getString(R.string.add_message_to_problem);
        new HttpAsyncHelper<AddMessageToProblemRequestResponse>(path, callback).post(model, AddMessageToProblemRequestResponse.class);
    }

    /**
     * The read mark expects a plain String result, so the response is not mapped to a model before
     * it reaches onProblemViewed.
     */
    public static void markMessageAsReaded(Context context, ProblemMessageInformationRequest problemMessageInformationRequest,
                                           OnAsynchronousProcessingChangesListener<String> onProblemViewed) {
        String path = DataPathDefault.getServerUrl(context)
                + context.getResources().getString(R.string.mark_problem_message_as_readed);
        new HttpAsyncHelper<String>(path, onProblemViewed).post(problemMessageInformationRequest, String.class);
    }

    /**
     * Получение сообщения обращения из API
     */
    public static MessageDialog getImageSynchronously(Context context, ProblemMessageInformationRequest request) {
        String path = DataPathDefault.getServerUrl(context)
                + context.getResources().getString(R.string.get_feedback_message);
        // HttpHelper runs the request on the calling thread and returns only when it finishes, so
        // callers need a background thread.
        HttpHelper<MessageDialog> loader = new HttpHelper<>();
        // Only the data field of SendPost's result is handed back to the caller.
        return loader.SendPost(path, request, MessageDialog.class).data;
    }
}
