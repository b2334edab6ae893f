/*
 * Sends the user's answer confirming a record to the server. The public sendConfirmRecord passes
 * the context and the listener field to a private overload. That overload builds the URL from the
 * server base and the confirm_record resource, sets the helper's context and posts the request,
 * expecting a CreateActionResponse. The user sees a toast only when the request fails or comes
 * back empty. A non-null response triggers nothing further.
 */
package ru.jalnezo.simedpatientcommon.notifications.data

import android.content.Context
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.ToastMaster
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.CreateActionResponse
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper
import ru.jalnezo.simedpatientcommon.notifications.models.ConfirmRecordRequest
import ru.jalnezo.simedpatientcommon.notifications.repository.NotificationDialogRepository

class NotificationDialogRepositoryImpl(val context: Context) : NotificationDialogRepository {

    /**
     * A failed request or an answer without a body tells the user that the answer was not sent.
     */
    val listener: OnAsynchronousProcessingChangesListener<CreateActionResponse> =
        object : OnAsynchronousProcessingChangesListener<CreateActionResponse> {
            override fun onPreExecute() {
            }

            override fun doInBackground() {
            }

            override fun onPostExecute(result: CreateActionResponse?) {
                // A null result goes through onError, so an empty answer and a failed request show
                // the same toast.
                if (result == null) onError(Exception("Нет ответа на подтверждение записи"))
            }

            override fun onError(ex: Exception) {
                ToastMaster.Message(context, "Ответ не отправлен. Проверьте подключение к интернету")
            }

            override fun onCancelled() {
            }
        };

    override fun sendConfirmRecord(model: ConfirmRecordRequest) {
        sendConfirmRecord(context, model, listener);
    }

    /**
     * The public method always passes the listener field here as listener1.
     */
    private fun sendConfirmRecord(context: Context, requestModel: ConfirmRecordRequest, listener1: OnAsynchronousProcessingChangesListener<CreateActionResponse>){
        val httpAsyncHelper = HttpAsyncHelper(
            DataPathDefault.getServerUrl(context) +
                    context.resources.getString(R.string.confirm_record), listener1
        );
        httpAsyncHelper.context = context;

        httpAsyncHelper.post(
            requestModel,
            CreateActionResponse::class.java
        );
    }
}
