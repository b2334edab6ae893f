/*
 * Starts a patient's registration with a clinic and, once the server answers with an action GUID,
 * launches AuthorizationCheckerService to follow up on it. The static helpers build a
 * RegistrationRequestModel from the stored user and clinic. onStartAuthentication hands that model
 * to RegistrationPatientRepository, which reports back through the listener methods here. Each
 * callback passes results or errors to the IClinicAuthenticationView, whose Context is also used
 * to read resources and to start the service. The view and repository references are kept until
 * onDestroy clears them.
 */
package ru.jalnezo.simedpatientcommon.clinics.authentication;

import android.content.Context;
import android.content.Intent;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.authorization.v2.AuthorizationCheckerService;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationRequestModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationResponseModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;
import ru.jalnezo.simedpatientcommon.registration.RegistrationPatientRepository;

public class ClinicAuthenticationPresenter implements RegistrationPatientRepository.OnRegistrationStateChangedListener
{
    private final String TAG = "ClinicAuthPresenter";

    //region PROPERTIES
    private IClinicAuthenticationView mView;
    private RegistrationPatientRepository mRepository;
    //endregion

    //region BUILDERS
    public ClinicAuthenticationPresenter(IClinicAuthenticationView view) {
        mView = view;
        mRepository = new RegistrationPatientRepository();
    }
    //endregion

    //region SUPPORT METHODS
    public static RegistrationRequestModel getRegistrationRequestModel(IClinicAuthenticationView clinicAuthenticationView, int clinicId)
    {
        // Takes the user who is currently signed in, not a user looked up by id.
        return getRegistrationRequestModel(
                ApplicationDataManager
                        .getInstance(clinicAuthenticationView.getContext())
                        .getUserManager().getCurrentUser(),
                ApplicationDataManager
                        .getInstance(clinicAuthenticationView.getContext())
                        .getClinicManager().getLocalClinic(clinicId));
    }

    public static RegistrationRequestModel getRegistrationRequestModel(Context context, int clinicId)
    {
        return getRegistrationRequestModel(
                ApplicationDataManager
                        .getInstance(context)
                        .getUserManager().getCurrentUser(),
                ApplicationDataManager
                        .getInstance(context)
                        .getClinicManager().getLocalClinic(clinicId));
    }
    /**
     * Looks up the patient by id among locally stored users instead of taking the current user, so
     * the request can be built for any stored profile.
     */
    public static RegistrationRequestModel getRegistrationRequestModel(Context context,int clinicId, int patientId)
    {
        UserDataModel userDataModel= ApplicationDataManager
                .getInstance(context)
                .getUserManager().getLocalUser(patientId);
        ClinicDataModel clinicDataModel=ApplicationDataManager
                .getInstance(context)
                .getClinicManager().getLocalClinic(clinicId);
                return getRegistrationRequestModel(
                    userDataModel ,
                        clinicDataModel);
    }

    /**
     * The clinic must be non-null, because its id is read without a check; the user is stored in
     * the request as given.
     */
    public static RegistrationRequestModel getRegistrationRequestModel(UserDataModel currentUser, ClinicDataModel clinic) {
        RegistrationRequestModel requestModel = new RegistrationRequestModel();

        requestModel.Patient = currentUser;
        requestModel.ClinicId = clinic.getClinicId();

        // Only the first branch is sent; with a null or empty branch list, BranchId keeps the
        // model's default value.
        if (clinic.Branches != null && clinic.Branches.size() != 0)
            requestModel.BranchId = clinic.Branches.get(0).branchId;

        return requestModel;
    }

    public void onStartAuthentication(RegistrationRequestModel requestModel)
    {
        Context context = mView.getContext();

        // A false return means the repository did not start; that case goes through
        // onRegistrationError, so the view sees it the same way as any other failure.
        boolean isStarted = mRepository.StartRegistration(context,this, requestModel);

        if (!isStarted) {
            this.onRegistrationError("Не удалось инициализировать регистрацию");
        }
    }
    public void onDestroy(){
        // Drops both references, so the presenter keeps neither the view nor the repository after
        // the screen is gone.
        mRepository = null;
        mView = null;
    }
    //endregion

    //region INTERFACE: RegistrationPatientRepository.OnRegistrationStateChangedListener
    @Override
    public void onRegistrationStart() {

    }

    @Override
    public void onRegistrationExecute(RegistrationResponseModel responseModel) {

        // The view is told first, even when the response is null; the checker service is started
        // only when ActionGUID is not blank.
        mView.onRegistrationRequestComplete(responseModel);

        //Обрабатываем ответ от сервера
        // если все прошло успешно(нет ошибок), запускаем процессы на ответ.
        if (responseModel != null && !StringHelper.IsNullOrWhiteSpace(responseModel.ActionGUID)) {
            this.onRegistrationCheckerServiceStart(
                    responseModel.ActionGUID,
                    responseModel.clinicId,
                    responseModel.patientId,
                    responseModel.phone);
        }
    }

    @Override
    public void onRegistrationError(String errorMessage) {
        mView.setRegistrationError(errorMessage);
    }

    @Override
    public void onRegistrationCheckerServiceStart(String actionGuid, int clinicId, int patientId, String phone) {
        Context context=mView.getContext();
        // Without a context, no resources can be read and no service can be started, so the call
        // returns without doing anything.
        if(context==null){
            return;
        }

        final String SERVICE_URL =   DataPathDefault.getServerAuthorizationUrl( context);
        String API = context.getString(R.string.check_authorization_api);
        // The check endpoint is the server authorization base URL with the API path from resources
        // appended, e.g. base plus path joined with no separator added.
        String actionUrl =  SERVICE_URL + API;

        String delayString = context.getResources().getString(R.string.comm_service_sending_delay);
        // Throws NumberFormatException if the resource is not a plain integer.
        int delay = Integer.parseInt(delayString);

        // Everything the service needs is sent as intent extras under the keys below.
        Intent intent = new Intent(context, AuthorizationCheckerService.class);
        intent.putExtra("ACTION_GUID", actionGuid);
        intent.putExtra("ACTION_URL", actionUrl);
        intent.putExtra("ACTION_DELAY", delay);
        intent.putExtra("ACTION_CLINIC_ID", clinicId);
        intent.putExtra("ACTION_PATIENT_ID", patientId);
        intent.putExtra("ACTION_PHONE", phone);

        context.startService(intent);
    }
    //endregion
    public interface  IClinicAuthenticationView{
        /**
         * Supplies the Context used for resources, the service start and the registration
         * repository.
         */
        Context getContext();
        void onRegistrationRequestComplete(RegistrationResponseModel responseModel);
        void setRegistrationError(String message);
    }
}
