/*
 * Sends a phone-based authorization request and then starts polling for its outcome, reporting
 * each stage to an OnAuthorizationStateChangedListener. Authorization stores the phone, clinic and
 * URL in fields and runs SendAuthorizationPhoneData. That AsyncTask posts the request through
 * HttpHelper and hands the parsed response to onAuthorizationExecute. CheckAuthorizationResult
 * then has the listener start a checker service and launches an
 * AuthorizationPhoneDBCheckerAsynkTask with the stored clinic id and phone. onDestroy drops the
 * context and stops that checker, so it belongs at the end of the caller's lifecycle.
 */
package ru.jalnezo.simedpatientcommon.authorization;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import ru.jalnezo.simedpatientcommon.core.entities.AuthorizationCompleteResponseModel;
import ru.jalnezo.simedpatientcommon.core.entities.AuthorizationRequestModel;
import ru.jalnezo.simedpatientcommon.core.entities.AuthorizationResponseModel;
import ru.jalnezo.simedpatientcommon.core.entities.PatientIdentificationModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

public class AuthorizationPhoneRepository {
        //region fields
        private Context mContext;

        private String mPhone;
        private int mClinicId;
        private int mPatientId; //TODO зачем??
        private String authorizationUrl;
        /**
         * Holds the most recently started checker so onDestroy can stop it; each
         * CheckAuthorizationResult call replaces it without stopping the previous one.
         */
        private AuthorizationPhoneDBCheckerAsynkTask authorizationPhoneDBCheckerAsynkTask;

        //endregion

        //region Callbacks

        private final OnAuthorizationStateChangedListener onAuthorizationStateChangedListener;

        /**
         * Every stage of both the request and the polling is reported through this one listener,
         * which the repository and its inner task share.
         */
        public interface OnAuthorizationStateChangedListener {
            void onAuthorizationStart();

            void onAuthorizationExecute(AuthorizationResponseModel authorizationResponseModel);

            void onAuthorizationError(String errorText);

            void onAuthorizationCheckerStart();

            void onAuthorizationComplete(AuthorizationCompleteResponseModel authorizationCompleteResponseModel);

            void onDestroy();

            /**
             * Invoked by CheckAuthorizationResult with its own arguments, before the database
             * checker task starts.
             */
            void startCheckerService(String GUID, String mPhone, int clinicId, String url);
        }


        AuthorizationPhoneRepository(OnAuthorizationStateChangedListener onAuthorizationStateChangedListener, Context context) {
            mContext = context;
            this.onAuthorizationStateChangedListener = onAuthorizationStateChangedListener;
        }


        /**
         * The fields are assigned before the task starts because doInBackground reads them from
         * the outer instance when it runs; a second call overwrites them, and a task still running
         * then sees the new values.
         */
        @SuppressLint("StaticFieldLeak")
        public void Authorization(String mPhone, int mClinicId, int mPatientId, String url) {
            this.mPhone = mPhone;
            this.mClinicId = mClinicId;
            this.authorizationUrl = url;
            this.mPatientId = mPatientId;

            // The listener gets onAuthorizationStart in onPreExecute before the request runs, and
            // onAuthorizationExecute in onPostExecute after it.
            SendAuthorizationPhoneData authorizationTask = new SendAuthorizationPhoneData(onAuthorizationStateChangedListener);
            authorizationTask.execute();
        }



        @SuppressLint("StaticFieldLeak")
        private class SendAuthorizationPhoneData extends AsyncTask<Void, Void, Void> {
            private final OnAuthorizationStateChangedListener onAuthorizationStateChangedListener;
            private AuthorizationResponseModel authorizationResult;

            public SendAuthorizationPhoneData(OnAuthorizationStateChangedListener onAuthorizationStateChangedListener) {
                this.onAuthorizationStateChangedListener = onAuthorizationStateChangedListener;
            }

            protected void onPreExecute() {
                super.onPreExecute();
                onAuthorizationStateChangedListener.onAuthorizationStart();
            }

            protected Void doInBackground(Void... params) {
                String url = authorizationUrl;

                AuthorizationRequestModel authorizationRequestModel = new AuthorizationRequestModel();
                authorizationRequestModel.clinicId = mClinicId;
                authorizationRequestModel.patient = new PatientIdentificationModel();
                authorizationRequestModel.patient.Phone = mPhone;


                HttpHelper<AuthorizationRequestModel> httpHelper = new HttpHelper<>();
                ResponseModel response = httpHelper.SendPost(url, authorizationRequestModel, AuthorizationResponseModel.class);

                // A transport error is reported with its type and text from doInBackground, yet
                // onPostExecute still runs, so onAuthorizationExecute then receives null when no
                // response was produced.
                if (httpHelper.LastException != null)
                    onAuthorizationStateChangedListener.onAuthorizationError(httpHelper.ExceptionTypeString + ": " + httpHelper.LastException.toString());

                // The result is tagged with the clinic id used for the request: a request for
                // clinic 5 yields ClinicId 5, replacing any value the response carried.
                authorizationResult = response != null ? (AuthorizationResponseModel) response.data : null;
                if (authorizationResult != null)
                    authorizationResult.ClinicId = mClinicId;

                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                onAuthorizationStateChangedListener.onAuthorizationExecute(authorizationResult);
            }
        }




        @SuppressLint("StaticFieldLeak")
        public void CheckAuthorizationResult(String GUID, String mPhone, int clinicId, String url) {
            onAuthorizationStateChangedListener.startCheckerService(GUID, mPhone, clinicId, url);

            authorizationPhoneDBCheckerAsynkTask = new AuthorizationPhoneDBCheckerAsynkTask(onAuthorizationStateChangedListener, mContext);

            // The checker is configured from the clinic id and phone saved by the last
            // Authorization call, not from this method's clinicId and mPhone arguments, so
            // Authorization must have run first.
            authorizationPhoneDBCheckerAsynkTask.setGUID(GUID)
                    .setClinicPatientInformation(mClinicId, this.mPhone)
                    .execute();
        }


        /**
         * The context is cleared and the database polling ends; a later CheckAuthorizationResult
         * passes null to the checker task.
         */
        public void onDestroy() {
            mContext = null;
            // The null check covers onDestroy before any CheckAuthorizationResult call.
            if (authorizationPhoneDBCheckerAsynkTask != null)
                authorizationPhoneDBCheckerAsynkTask.stopChecker();
        }


        //endregion
    }
