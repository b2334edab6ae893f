/*
 * Screen where a patient enters a phone number to be authorized in a clinic, with a two-step
 * progress indicator while it waits. Clinic id, branch id and an optional preset phone arrive
 * through the arguments bundle built by newInstance. onCreateView inflates the layout, wires the
 * views and creates an AuthorizationPhonePresenter with this fragment as its view. A button press
 * hands the typed phone to the presenter, which drives the loading, step and error methods. The
 * final result makes the host activity, which must implement IFragmentChangingObserver, swap in
 * either the barcode screen or the registration screen.
 */
package ru.jalnezo.simedpatientcommon.authorization;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.barcode.BarcodeFragment;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.entities.AuthorizationCompleteResponseModel;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;
import ru.jalnezo.simedpatientcommon.registration.RegistrationPatientFragment;

public class AuthorizationPhoneFragment extends Fragment implements IAuthorizationPhoneView {

    private static final String TAG = "AuthorizationPhoneFragment";
    private static final String ARG_CLINIC_ID = "ClinicId";
    private static final String ARG_BRANCH_ID = "BranchId";
    private static final String ARG_PATIENT_PHONE = "PatientPhone";
    private int mClinicId;
    private int mBranchId;
    private String mPatientPhone;
    private AuthorizationPhonePresenter mPresenter;
    private OnAuthorizationFragmentInteractionListener mListener;
    private View view;
    private Button mBtnAuthorization;
    private EditText mEtPhone;
    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarStep1;
    private ProgressBar mProgressBarStep2;
    private ImageView mImageStep1;
    private ImageView mImageStep2;
    private LinearLayout mProgressSteps;
    private IFragmentChangingObserver fragmentChangingObserver;
    private TextView mErrorMessage;

    public AuthorizationPhoneFragment() {
        // Required empty public constructor
    }

    /**
     * Values go into the arguments bundle rather than fields so that they are restored when the
     * system recreates the fragment; onCreate reads them back.
     */
    public static AuthorizationPhoneFragment newInstance(int clinicId, int branchId, String patientPhone) {
        AuthorizationPhoneFragment fragment = new AuthorizationPhoneFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, clinicId);
        args.putInt(ARG_BRANCH_ID, branchId);
        args.putString(ARG_PATIENT_PHONE, patientPhone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the ids stay 0 and the phone stays null, which leaves the phone field
        // empty.
        if (getArguments() != null) {
            mClinicId = getArguments().getInt(ARG_CLINIC_ID);
            mBranchId = getArguments().getInt(ARG_BRANCH_ID);
            mPatientPhone = getArguments().getString(ARG_PATIENT_PHONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_authorization_phone, container, false);
        // initUI must run first because it fills the view fields that the presenter's view
        // callbacks use; the click listener reads mPresenter only when pressed, so creating the
        // presenter after it works.
        initUI();
        mPresenter = new AuthorizationPhonePresenter(this, this.getContext());
        return view;
    }

    /**
     * Инициализация элементов визуального отображения фрагмента
     */
    private void initUI() {
        mBtnAuthorization = view.findViewById(R.id.comm_btn_authorization);
        mEtPhone = view.findViewById(R.id.comm_et_input_phone);
        mProgressBar = view.findViewById(R.id.comm_authorization_progress_bar);
        mProgressBarStep1 = view.findViewById(R.id.comm_authorization_pb_step1);
        mProgressBarStep2 = view.findViewById(R.id.comm_authorization_pb_step2);
        mImageStep1 = view.findViewById(R.id.comm_authorization_image_step1);
        mImageStep2 = view.findViewById(R.id.comm_authorization_image_step2);
        mProgressSteps = view.findViewById(R.id.comm_authorization_progress_steps);
        mErrorMessage = view.findViewById(R.id.comm_authorization_error_message);

        setOnBtnAuthorizationClickListener();
        setPhoneInETPhone();
    }

    /**
     * Инициализация текстового поля телефона номером телефона, переданным через аргументы
     */
    private void setPhoneInETPhone() {
        if (StringHelper.IsNullOrWhiteSpace(mPatientPhone)) return;
        mEtPhone.setText(mPatientPhone);
    }

    /**
     * Инициализация обработчика нажатия на кнопку авторизации
     */
    private void setOnBtnAuthorizationClickListener() {
        mBtnAuthorization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAuthorizationBtnClick();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that cannot change fragments fails at once, since
        // onAuthorizationComplete depends on it to leave this screen.
        if (context instanceof IFragmentChangingObserver)
            this.fragmentChangingObserver = (IFragmentChangingObserver) context;
        else {
            throw new RuntimeException(context.toString() + " must implement IFragmentChangingObserver");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onDestroy is called before the reference is dropped, since after this the presenter can
        // no longer be reached from the fragment.
        mPresenter.onDestroy();
        mPresenter = null;
        mListener = null;
    }

    /**
     * Отображение индикатора загрузки
     */
    @Override
    public void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        // The button is hidden rather than disabled, so no second request can be started while one
        // is in progress; the step row is shown at the same time.
        mBtnAuthorization.setVisibility(View.INVISIBLE);
        mProgressSteps.setVisibility(View.VISIBLE);
    }

    /**
     * Скрытие индикатора загрузки: загрузка закончена
     */
    @Override
    public void hideLoading() {
        // Only the spinner and the button are restored; the step row keeps its state, so completed
        // steps stay visible.
        mProgressBar.setVisibility(View.INVISIBLE);
        mBtnAuthorization.setVisibility(View.VISIBLE);
    }

    /**
     * Показать ошибку в формате всплывающего сообщения на экране
     *
     * @param error - текст ошибки
     */
    @Override
    public void setError(final String error) {

        // With no activity, as after detaching, the error is dropped; the UI work is posted to the
        // main thread so callers on other threads can use this method.
        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "Ошибка: " + error, Toast.LENGTH_SHORT).show();
                // The error is shown three ways: a short toast with the text, a generic marker on
                // the phone field, and the full text in the error label.
                mEtPhone.setError("Ошибка");
                mErrorMessage.setText(error);
                mErrorMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Показать ошибку с номером телефона пользователя
     *
     * @param s - текст ошибки
     */
    @Override
    public void setPhoneError(String s) {
        // Unlike setError, this runs on the caller's thread, so it must be called from the main
        // thread like any Android view update.
        mEtPhone.setError(s);
    }

    /**
     * Сброс отметок о выполненности шагов авторизации
     */
    @Override
    public void clearCompletion() {
        // The drawable is fetched only to guard the reset. The error label is hidden at once,
        // while hiding the step views is posted to the main looper, so it runs after any work
        // already queued there.
        Drawable image = getResources().getDrawable(android.R.drawable.presence_offline);
        mErrorMessage.setVisibility(View.INVISIBLE);

        if (image != null) {
            Handler mainHandler = new Handler(view.getContext().getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    mImageStep1.setVisibility(View.INVISIBLE);
                    mImageStep2.setVisibility(View.INVISIBLE);
                    mProgressBarStep1.setVisibility(View.INVISIBLE);
                    mProgressBarStep2.setVisibility(View.INVISIBLE);
                    mProgressSteps.setVisibility(View.INVISIBLE);
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    /**
     * Step methods only toggle visibility: a started step shows its spinner and hides its mark,
     * and a completed step swaps the spinner for the online mark. Both also show the step row, and
     * the start methods hide any earlier error.
     */
    @Override
    public void step1Started() {
        mErrorMessage.setVisibility(View.INVISIBLE);
        mProgressSteps.setVisibility(View.VISIBLE);
        mImageStep1.setVisibility(View.INVISIBLE);
        mProgressBarStep1.setVisibility(View.VISIBLE);
    }

    @Override
    public void step2Started() {
        mErrorMessage.setVisibility(View.INVISIBLE);
        mProgressSteps.setVisibility(View.VISIBLE);
        mImageStep2.setVisibility(View.INVISIBLE);
        mProgressBarStep2.setVisibility(View.VISIBLE);
    }

    @Override
    public void step1Completed() {
        mProgressSteps.setVisibility(View.VISIBLE);
        Drawable image = getResources().getDrawable(android.R.drawable.presence_online);
        if (image != null) {
            mImageStep1.setImageDrawable(image);
        }
        mImageStep1.setVisibility(View.VISIBLE);
        mProgressBarStep1.setVisibility(View.INVISIBLE);
    }

    @Override
    public void step2Completed() {
        mProgressSteps.setVisibility(View.VISIBLE);
        Drawable image = getResources().getDrawable(android.R.drawable.presence_online);
        if (image != null) {
            mImageStep2.setImageDrawable(image);
        }
        mImageStep2.setVisibility(View.VISIBLE);
        mProgressBarStep2.setVisibility(View.INVISIBLE);
    }

    /**
     * Действия, которые выполняются в случае результатов авторизации (ответ от сервера появился (успешно или неуспешно - зависит от authorizationCompleteResponseModel.Success)
     *
     * @param authorizationCompleteResponseModel - модель ответа с сервера
     */
    @Override
    public void onAuthorizationComplete(AuthorizationCompleteResponseModel authorizationCompleteResponseModel) {
        // Success goes to the barcode screen and a failed result goes to registration for the same
        // clinic and branch; the toast reads Patient.Surname, so a successful response is expected
        // to carry a patient.
        if (authorizationCompleteResponseModel.Success) {
            mProgressSteps.setVisibility(View.VISIBLE);
            Toast.makeText(this.getContext(), "Авторизация прошла успешно. " + authorizationCompleteResponseModel.Patient.Surname, Toast.LENGTH_LONG).show();
            BarcodeFragment barcodeFragment = new BarcodeFragment();
            this.fragmentChangingObserver.ChangeFragment(barcodeFragment, TAG, false);
        } else {
            RegistrationPatientFragment registrationPatientFragment = RegistrationPatientFragment.newInstance(mClinicId, mBranchId);
            this.fragmentChangingObserver.ChangeFragment(registrationPatientFragment, TAG, false);
        }
    }

    /**
     * Обработчик нажатия на кнопку авторизации
     */
    @Override
    public void onAuthorizationBtnClick() {
        // The branch argument is passed as 0 here, while mBranchId is used only for registration;
        // the phone is sent as typed, with no trimming.
        mPresenter.SendPhone(mClinicId, 0, mEtPhone.getText().toString());
    }

    public interface OnAuthorizationFragmentInteractionListener {
    }
}
