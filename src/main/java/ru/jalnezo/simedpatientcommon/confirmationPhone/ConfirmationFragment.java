/*
 * Shows the phone confirmation screen for one patient and forwards user actions to a
 * ConfirmationPresenter, which updates the screen through the IConfirmationView callbacks. The
 * patient id travels in the fragment arguments from newInstance to onCreateView, where the
 * presenter is built and the code request starts at once. The resend and confirm buttons call the
 * presenter. On success the fragment asks the presenter to store the confirmation and then hands
 * control to the authentication listener.
 */
package ru.jalnezo.simedpatientcommon.confirmationPhone;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConfirmationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConfirmationFragment extends Fragment implements IConfirmationView {
    /**
     * Bundle key for the patient id; newInstance writes it and onCreateView reads it.
     */
    private static String ARG_PATIENT_ID = "arg_patient_id";
    private int mPatientId;
    private ApplicationDataManager mManager;


    private EditText mCodeEditText;
    private Button mResendButton;
    private TextView mMessageTextView;
    private Button mConfirmButton;
    private List<UserDataModel> mPatients;
    private ApplicationDataManager.PrivateFragmentChangeListener authListener;

    private String TAG = "ConfirmationFragment";
    private ConfirmationPresenter mPresenter;
    private View view;

    public ConfirmationFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the id in the arguments bundle, which Android restores when it recreates the fragment.
     */
    public static ConfirmationFragment newInstance(int patientId) {
        ConfirmationFragment fragment = new ConfirmationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PATIENT_ID, patientId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_confirmation, container, false);
        // Without arguments, mPatientId stays 0 and the presenter looks up patient 0.
        if (getArguments() != null) {
            mPatientId = getArguments().getInt(ARG_PATIENT_ID);
        }
        mManager = ApplicationDataManager.getInstance(view.getContext());
        mPresenter = ConfirmationPresenter.NewInstance(this, getContext(), mPatientId);
        // initUI must run before onConfirmationStart, because AsyncTask.execute calls onPreExecute
        // synchronously on this thread, and that callback already touches the resend button and
        // the message view.
        initUI();

        if (mPresenter != null) mPresenter.onConfirmationStart();
        return view;
    }

    private void initUI() {
        mCodeEditText = view.findViewById(R.id.comm_et_confirmation_code);
        mResendButton = view.findViewById(R.id.comm_btn_confirmation_resend);
        mMessageTextView = view.findViewById(R.id.comm_tv_confirmation_message);
        mConfirmButton = view.findViewById(R.id.comm_btn_confirmation_confirm);
        // Both click handlers log and do nothing when no presenter exists.
        mResendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPresenter == null) {
                    Log.e(TAG, "Отсутствует презентер для " + TAG);
                    return;
                }
                mPresenter.onResendButtonClick();
            }
        });
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPresenter == null) {
                    Log.e(TAG, "Отсутствует презентер для " + TAG);
                    return;
                }
                String code = mCodeEditText.getText().toString();
                // The raw text goes to the presenter even when empty; the repository rejects an
                // empty code with a message.
                mPresenter.onConfirmButtonClick(code);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onMessageChange(String text) {
        // A null, empty or single-space message hides the view instead of showing a blank line.
        if (text == null || text.equals("") || text.equals(" "))
            mMessageTextView.setVisibility(View.GONE);
        else
            mMessageTextView.setVisibility(View.VISIBLE);
        mMessageTextView.setText(text);
    }

    @Override
    public void onResendButtonEnabled(boolean isVisible) {
        if (isVisible) mResendButton.setVisibility(View.VISIBLE);
        else mResendButton.setVisibility(View.GONE);
    }

    @Override
    public void onConfirmationSuccess() {
        mMessageTextView.setText("УСПЕЕЕЕХ");
        mPresenter.ConfirmUserPhone(true);
        SLogger.w(TAG,"Успешное подтверждение номера");

        authListener.StartAuthentication();
        authListener.onFragmentChangingTask();
    }

    @Override
    public void onConfirmationFailure(String Reason) {
        SLogger.w(TAG,"Неудачное подтверждение номера. " + Reason);
        mMessageTextView.setText("Неудачное подтверждение номера");
    }

    @Override
    public void setCode(String text) {
        mCodeEditText.setText(text);
    }


    public void setAuthenticationFragmentChangeListener(ApplicationDataManager.PrivateFragmentChangeListener listener) {
        authListener = listener;
    }

    public interface OnConfirmationInteractionListener {
    }
}
