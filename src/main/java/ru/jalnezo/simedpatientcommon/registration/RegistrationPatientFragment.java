/*
 * Shows the patient registration form, gathers its fields into a registration request and hands it
 * to a RegistrationPatientPresenter, which answers through the IRegistrationPatientView methods.
 * newInstance stores the clinic and branch ids as arguments, and onCreate reads them back.
 * onCreateView inflates the layout, creates the presenter and wires the widgets, so the view
 * methods depend on it having run first. A button click switches to the loading state and sends
 * the request. The presenter later reports a failure through setRegistrationError, which can be
 * reached off the main thread, or calls onRegistrationRequestComplete, which shows a centred
 * status message.
 */
package ru.jalnezo.simedpatientcommon.registration;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationRequestModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationResponseModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;

public class RegistrationPatientFragment extends Fragment implements IRegistrationPatientView {
    private String TAG = "RegistrationPatientFragment";
    private static final String ARG_CLINIC_ID = "clinicId";
    private static final String ARG_BRANCH_ID = "branchId";

    private View view;
    private RegistrationPatientPresenter mPresenter;
    private ProgressBar mProgressBar;
    private EditText mEtSurname;
    private EditText mEtName;
    private EditText mEtPatronymic;
    private EditText mEtPhone;
    private EditText mEtBirthdate;
    private RadioButton mRbMale;
    private RadioButton mRbFemale;
    private Button mBtnRegistration;
    private TextView mTvErrorMessage;
    private TextView mTvCenterMessage;
    private LinearLayout mLlMainLayout;

    /**
     * Both stay 0 when the fragment was created without arguments, because onCreate reads them
     * only when a Bundle is present.
     */
    private int clinicId;
    private int branchId;

    /**
     * Puts the ids into the argument Bundle rather than into fields, because the fragment manager
     * keeps arguments when it recreates the fragment, and onCreate can then restore them.
     */
    public static RegistrationPatientFragment newInstance(int clinicId, int branchId) {
        RegistrationPatientFragment fragment = new RegistrationPatientFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, clinicId);
        args.putInt(ARG_BRANCH_ID, branchId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RegistrationPatientFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            clinicId = getArguments().getInt(ARG_CLINIC_ID);
            branchId = getArguments().getInt(ARG_BRANCH_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_registration_patient, container, false);

        // A new presenter is made for each created view and bound to this fragment, so a recreated
        // view never reuses an older presenter.
        mPresenter = new RegistrationPatientPresenter(this);
        initUI();

        return view;
    }

    private void initUI() {
        mProgressBar = (ProgressBar) view.findViewById(R.id.comm_registration_progress_bar);
        mEtSurname = (EditText) view.findViewById(R.id.comm_et_registration_surname);
        mEtName = (EditText) view.findViewById(R.id.comm_et_registration_name);
        mEtPatronymic = (EditText) view.findViewById(R.id.comm_et_registration_patronymic);
        mEtPhone = (EditText) view.findViewById(R.id.comm_et_registration_phone);
        mEtBirthdate = (EditText) view.findViewById(R.id.comm_et_registration_birthdate);
        mRbMale = (RadioButton) view.findViewById(R.id.comm_registration_male);
        mRbFemale = (RadioButton) view.findViewById(R.id.comm_registration_female);
        mBtnRegistration = (Button) view.findViewById(R.id.comm_btn_registration);
        mTvErrorMessage = (TextView) view.findViewById(R.id.comm_tv_error_message);
        mTvCenterMessage = (TextView) view.findViewById(R.id.comm_registration_tv_centermessage);
        mLlMainLayout = (LinearLayout) view.findViewById(R.id.comm_registration_main_layout);

        // The screen starts with the form shown and the status message hidden;
        // onRegistrationRequestComplete later makes the message visible.
        mLlMainLayout.setVisibility(View.VISIBLE);
        mTvCenterMessage.setVisibility(View.INVISIBLE);

        setOnBtnRegistrationClickListener();
    }

    private void setOnBtnRegistrationClickListener() {
        mBtnRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegistrationButtonClick();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Hides the form while the request runs. hideLoading hides only the progress bar, so after a
     * response the form stays hidden and the status message takes its place.
     */
    @Override
    public void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mLlMainLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoading() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the form from an existing patient, and a null model leaves every field as it was. The
     * female button is checked for any Gender other than "M", including null.
     */
    @Override
    public void setData(UserDataModel params) {
        if (params == null) {
            return;
        }
        mEtSurname.setText(params.Surname);
        mEtName.setText(params.Name);
        mEtPatronymic.setText(params.Patronymic);
        mEtPhone.setText(params.Phone);
        mEtBirthdate.setText(params.Birthdate);
        if (params.Gender != null && params.Gender.equals("M")) {
            mRbMale.setChecked(true);
            mRbFemale.setChecked(false);
        }
        else {
            mRbMale.setChecked(false);
            mRbFemale.setChecked(true);
        }
    }

    @Override
    public void setPhoneError(String error) {
        mEtPhone.setError(error);
    }

    @Override
    public void setSurnameError(String error) {
        mEtSurname.setError(error);
    }

    @Override
    public void setPatronymicError(String error) {
        mEtPatronymic.setError(error);
    }

    @Override
    public void setBirthdateError(String error) {
        mEtBirthdate.setError(error);
    }

    /**
     * Besides the direct call on a click, this is reached from the repository's background task
     * when the HTTP request fails. The Toast and the text update are therefore posted to the main
     * looper instead of touching views from the calling thread.
     */
    @Override
    public void setRegistrationError(final String error) {
        Context context = view.getContext();
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(view.getContext(), "Ошибка регистрации. " + error,
                        Toast.LENGTH_LONG).show();
                mTvErrorMessage.setText(error);
            }
        });
    }

    /**
     * Builds the request from the raw field text and does no checks of its own here. Female is
     * sent whenever the male button is unchecked, and the clinic and branch ids come from the
     * fragment arguments. Before onCreateView has created the presenter, a click does nothing.
     */
    @Override
    public void onRegistrationButtonClick() {
        if (mPresenter == null)
            return;

        showLoading();
        UserDataModel patient = new UserDataModel();
        patient.Phone = mEtPhone.getText().toString();
        patient.Surname = mEtSurname.getText().toString();
        patient.Name = mEtName.getText().toString();
        patient.Patronymic = mEtPatronymic.getText().toString();
        if (mRbMale.isChecked()) {
            patient.Gender = "\u041c";
        }
        else {
            patient.Gender = "\u0416";
        }
        patient.Birthdate = mEtBirthdate.getText().toString();
        RegistrationRequestModel authenticationRequest = new RegistrationRequestModel();
        authenticationRequest.Patient = patient;
        authenticationRequest.ClinicId = clinicId;
        authenticationRequest.BranchId = branchId;
        mPresenter.onRegistrationBtnClick(authenticationRequest);
    }

    /**
     * Called on the main thread with the task's result. A null model, which is passed when the
     * send was skipped, also ends up here, so the sending message appears in that case too.
     */
    @Override
    public void onRegistrationRequestComplete(RegistrationResponseModel model) {
        hideLoading();
        mTvCenterMessage.setVisibility(View.VISIBLE);
        mTvCenterMessage.setText(getString(R.string.registration_sending));
    }
}
