/*
 * Writes and reads per-user app data on the server. addData and getData build their requests the
 * same way. Each reads the current user from UserDataManager, resolves the barcode observer for
 * the clinic and the patient, and sends udp as the string of udp * 101 together with type 0. Each
 * logs the model and posts it. The result of addData is dropped by an empty listener, while
 * getData hands the GetFromAppDataResponse to the listener the caller supplies.
 */
package ru.jalnezo.simedpatientcommon.notifications.repository

import android.content.Context
import android.util.Log
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper
import ru.jalnezo.simedpatientcommon.notifications.models.AddToAppDataRequest
import ru.jalnezo.simedpatientcommon.notifications.models.GetFromAppDataRequest
import ru.jalnezo.simedpatientcommon.notifications.models.GetFromAppDataResponse

class RemotelyRepository constructor(val context: Context) {

    /**
     * This constant 0 goes into every add and get request.
     */
    val type = 0

    /**
     * Every callback is empty, so the server's reply to addData and any error are discarded.
     */
    private val addListener: OnAsynchronousProcessingChangesListener<String> =
        object : OnAsynchronousProcessingChangesListener<String> {
            override fun onPreExecute() {
            }

            override fun doInBackground() {
            }

            override fun onPostExecute(result: String?) {
            }

            override fun onError(ex: Exception) {
            }

            override fun onCancelled() {
            }
        }

    private val getListener: OnAsynchronousProcessingChangesListener<GetFromAppDataResponse> =
        object : OnAsynchronousProcessingChangesListener<GetFromAppDataResponse> {
            override fun onPreExecute() {
            }

            override fun doInBackground() {
            }

            override fun onPostExecute(result: GetFromAppDataResponse?) {
            }

            override fun onError(ex: Exception) {
            }

            override fun onCancelled() {
            }
        }

    /**
     * Saves content under the given clinic and udp without telling the caller whether it
     * succeeded.
     */
    fun addData(clinic_id: Int, udp: Int, content: String) {
        val url = DataPathDefault.getServerUrl(context) +
                context.resources.getString(R.string.add_appdata)

        // The current user must already be loaded, because its PatientId and Phone are read
        // without a try block.
        val user = UserDataManager.getInstance(context).currentUser
        val barcodeObserver =
            UserDataManager.getInstance(context)
                .getBarcodeObserver(clinic_id, user.PatientId)

        val model = AddToAppDataRequest(
            clinic_id,
            barcodeObserver,
            user.Phone,
            (udp * 101).toString(),
            type,
            content
        )

        // Writes the request model to the Android log under the tag "RegisterDevice".
        Log.i("RegisterDevice", model.toString())

        val httpAsyncHelper = HttpAsyncHelper(url, addListener)
        httpAsyncHelper.post(model, String::class.java)
    }

    /**
     * The response, or any error, reaches only the listener that is passed in.
     */
    fun getData(clinic_id: Int,
                udp: Int,
                listener: OnAsynchronousProcessingChangesListener<GetFromAppDataResponse>) {
        val url =
            DataPathDefault.getServerUrl(context) +
                    context.resources.getString(R.string.get_appdata)

        val user = UserDataManager.getInstance(context).currentUser
        val barcodeObserver =
            UserDataManager.getInstance(context)
                .getBarcodeObserver(clinic_id, user.PatientId)

        val model = GetFromAppDataRequest(
            clinic_id,
            barcodeObserver,
            user.Phone,
            (udp * 101).toString(),
            type
        )

        Log.i("RegisterDevice", model.toString())

        val httpAsyncHelper = HttpAsyncHelper(url, listener)
        httpAsyncHelper.post(model, GetFromAppDataResponse::class.java)
    }
}
