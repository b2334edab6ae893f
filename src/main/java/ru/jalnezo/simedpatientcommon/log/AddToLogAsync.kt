/*
 * Sends log entries to the server as POST requests whose answers are ignored. addToLogWithUserName
 * puts the current user's full name in front of the message and calls addToLog. addToLog gathers
 * the clinic id, the phone and the user barcode, then wraps them in an AddToLogRequest. The
 * request overload fills in the medorg id, builds the URL and posts through HttpAsyncHelper with
 * the shared listener.
 */
package ru.jalnezo.simedpatientcommon.log

import android.content.Context
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.authorization.AuthorizationManager
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper

class AddToLogAsync {
    companion object {
        @JvmField
        val WARNING = "warning";

        /**
         * One listener is shared by every log request, and all its callbacks are empty, so server
         * answers and failures are dropped.
         */
        val listener: OnAsynchronousProcessingChangesListener<String> = object : OnAsynchronousProcessingChangesListener<String> {

            override fun onPreExecute() {

            }

            override fun doInBackground() {
            }

            override fun onPostExecute(result: String?) {        }

            override fun onError(ex: Exception) {
            }

            override fun onCancelled() {
            }
        };

        fun addToLogWithUserName(context: Context, type: String, source: String, message: String) {
            // If loading the user throws, this default stays, so the sent message becomes "Null
            // user  " followed by the message, with two spaces.
            var userName = "Null user";
            try {
                userName = UserDataManager.getInstance(context).LoadFromDB().currentUser.toFullString();
            }
            catch (e: Exception) {}

            addToLog(context, type, source, userName + "  " + message);
        }

        @JvmStatic
        fun addToLog(context: Context, type: String, source: String, message: String) {
            // Each lookup below that throws keeps its "NULL" default, so an entry is still sent
            // when no user is loaded.
            var userBarcode: String = "NULL";
            var phone: String = "NULL";

            val clinicId = DataPathDefault.clinicIdLoadFromXml(context);
            try {
                phone = UserDataManager.getInstance(context).LoadFromDB().currentUser.Phone;
            }
            catch (e: Exception) {}
            try {
                // The barcode lookup needs clinicId, which is read before both try blocks.
                userBarcode = AuthorizationManager.getUserBarcode(context, clinicId, UserDataManager.getInstance(context).LoadFromDB().currentUser.PatientId);
            }
            catch (e: Exception) {}

            val addToLogRequest = AddToLogRequest(clinicId, userBarcode, phone, type, source, message);

            addToLog(context, addToLogRequest);
        }

        @JvmStatic
        fun addToLog(context: Context, logModel: AddToLogRequest) {
            // This overwrites any medorg id the caller set with the one loaded from the XML
            // config.
            logModel.setMedorgId(DataPathDefault.clinicIdLoadFromXml(context));

            val addToLogUrl = DataPathDefault.getServerUrl(context) + context.resources.getString(R.string.add_to_log);
            val httpAsyncHelper = HttpAsyncHelper(addToLogUrl, listener);
            httpAsyncHelper.post(logModel, String::class.java);
        }
    }
}
