/*
 * Sits between the registration view and RegistrationPatientRepository. A button click starts the
 * repository's send task, with this presenter as its listener. The listener callbacks update the
 * view. When the server returns an action GUID, they also start RegistrationHTTPCheckerService to
 * poll for the outcome. The view has to stay attached until the callbacks that use mView arrive.
 */
package ru.jalnezo.simedpatientcommon.registration;

import android.content.Context;
import android.content.Intent;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationRequestModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationResponseModel;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;

public class RegistrationPatientPresenter implements RegistrationPatientRepository.OnRegistrationStateChangedListener {
    private String TAG = "RegistrationPatientPresenter";

    private IRegistrationPatientView mView;
    private RegistrationPatientRepository mRepository;

    public RegistrationPatientPresenter(IRegistrationPatientView mView) {
        this.mView = mView;
        this.mRepository = new RegistrationPatientRepository();
    }

    /**
     * Обработчик нажатия кнопки регистрации
     * @param authenticationRequestModel Модель данных
     */
    public void onRegistrationBtnClick(RegistrationRequestModel authenticationRequestModel) {

        Context context = mView.getContext();

        // A false result means the URL was blank or setup threw an exception; the error then goes
        // to the view at once, on the calling thread.
        Boolean started = this.mRepository.StartRegistration(context, this, authenticationRequestModel);
        if (!started) {
            onRegistrationError("Не удалось инициализировать регистрацию");
        }
    }

    @Override
    public void onRegistrationStart() {
    }

    @Override
    public void onRegistrationExecute(RegistrationResponseModel result) {

        mView.onRegistrationRequestComplete(result);

        // The view is told first in every case. Polling starts only when the response carries a
        // non-blank GUID, so a null result from a skipped send starts nothing.
        if (result != null && !StringHelper.IsNullOrWhiteSpace(result.ActionGUID)) {
            onRegistrationCheckerServiceStart(result.ActionGUID, result.clinicId, result.patientId, result.phone);
        }
    }

    @Override
    public void onDestroy() {
        mRepository = null;
        mView = null;
    }

    @Override
    public void onRegistrationError(String error) {
        mView.setRegistrationError(error);
    }

    @Override
    public void onRegistrationCheckerServiceStart(String actionGuid, int clinicId, int patientId, String phone) {
        Context context = mView.getContext();

        String authorizationUrl = DataPathDefault.getServerAuthorizationUrl(context);
        String url = authorizationUrl + context.getString(R.string.check_registration_api);
        // The polling interval is kept as a string resource in milliseconds. It must parse as an
        // integer, or parseInt throws NumberFormatException.
        String defaultDelay = context.getResources().getString(R.string.comm_service_sending_delay);
        int delay = Integer.parseInt(defaultDelay);
        Intent intent = new Intent (context, RegistrationHTTPCheckerService.class);
        intent.putExtra("ACTION_GUID", actionGuid);
        intent.putExtra("ACTION_URL", url);
        intent.putExtra("ACTION_DELAY", delay);
        intent.putExtra("ACTION_CLINIC_ID", clinicId);
        intent.putExtra("ACTION_PATIENT_ID", patientId);
        intent.putExtra("ACTION_PHONE", phone);
        // The service starts a new checker for each start command, so repeated completions poll
        // side by side.
        context.startService(intent);
    }
}
