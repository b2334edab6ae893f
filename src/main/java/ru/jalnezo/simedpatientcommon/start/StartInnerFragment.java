/*
 * Shows the same user-choice screen as the start screen, but each button works in one of two
 * modes. With no PrivateFragmentChangeListener, it navigates through ApplicationDataManager or the
 * host IMainActivity. With a listener set, it drives that listener: it cancels or starts
 * authentication, resets the patient id and asks for a fragment change. The host must implement
 * IFragmentChangingObserver, and the plain-mode Enter path also casts the host to IMainActivity.
 * Users are read once, when the view is created, and shown by FIO() in list order.
 */
package ru.jalnezo.simedpatientcommon.start;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.List;

import ru.jalnezo.simedpatientcommon.IMainActivity;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.clinics.authentication.CommonPrivateAccessFragmentManager;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

public class StartInnerFragment extends Fragment {
    private static final String TAG = "StartInnerFragment";
    private TextView mBtnMiss;
    private Button mBtnEnter, mBtnRegistration;
    private IFragmentChangingObserver mListener;
    private Spinner mSpinner;
    private List<UserDataModel> allUsers;
    private ApplicationDataManager.PrivateFragmentChangeListener mAuthenticationFragmentListener;
    /**
     * Gates the verbose log lines in the click handlers.
     */
    private boolean DEBUG = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start_inner, container, false);
        initUI(rootView);
        return rootView;
    }

    private void initUI(View rootView) {
        mBtnMiss = (TextView) rootView.findViewById(R.id.comm_start_miss);
        mBtnEnter = (Button) rootView.findViewById(R.id.comm_start_enter);
        mSpinner = (Spinner) rootView.findViewById(R.id.comm_start_spinner);
        mBtnRegistration = (Button) rootView.findViewById(R.id.comm_start_registration);

        mBtnMiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log text reads "Skip button pressed".
                if (DEBUG) Log.v(TAG, "Нажата кнопка 'Пропустить'");

                // Plain mode: skip opens the common activity.
                if (mListener != null && mAuthenticationFragmentListener == null) {
                    ApplicationDataManager.getInstance(rootView.getContext()).startCommonActivity(mListener);
                } else {
                    if (DEBUG) Log.v(TAG, "PrivateFragmentChangeListener == null "+(mAuthenticationFragmentListener==null)+" IFragmentChangingObserver ==null "+(mListener==null));
                    // Authentication mode: skip cancels authentication before asking the listener
                    // to change the fragment, so the change is made with authentication already
                    // cancelled.
                    if(mAuthenticationFragmentListener != null) {
                        mAuthenticationFragmentListener.CancelAuthentication();
                        mAuthenticationFragmentListener.onFragmentChangingTask();
                    }
                }
            }
        });

        mBtnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log text reads "Enter button pressed".
                if (DEBUG) Log.v(TAG, "Нажата кнопка входа");

                ApplicationDataManager dataManager = ApplicationDataManager.getInstance(rootView.getContext());
                // A negative position means nothing is chosen; unlike the start screen, this also
                // shows the user a toast ("User not selected").
                if (mSpinner.getSelectedItemPosition() < 0) {
                    Toast.makeText(rootView.getContext(), "Не выбран пользователь", Toast.LENGTH_LONG).show();
                    if (DEBUG) SLogger.i("StartFragment", "Не выбран пользователь");
                    return;
                }
                // Spinner positions match allUsers indexes because the spinner items were built in
                // the same loop order.
                UserDataModel selectedUser = allUsers.get(mSpinner.getSelectedItemPosition());
                // In both modes the user is switched first; the listener or host is involved only
                // if the switch succeeds.
                boolean isExchange = dataManager.getUserManager().setCurrentUserAt(selectedUser.PatientId);
                if(isExchange) {
                    // Plain mode requires the host activity to be an IMainActivity; the cast fails
                    // otherwise.
                    if ((mListener != null) && (mAuthenticationFragmentListener == null)) {
                         ((IMainActivity)getActivity()).goToMainFragment();
                    }
                    else if (mAuthenticationFragmentListener != null ) {
                        // Authentication mode: start authentication, clear the patient id, then
                        // let the listener choose and show the next fragment.
                        mAuthenticationFragmentListener.StartAuthentication();
                        mAuthenticationFragmentListener.ResetPatientId();
                        mAuthenticationFragmentListener.onFragmentChangingTask();
                    }
                }
                else{
                    // The toast reads "Failed to select user".
                    Toast.makeText(rootView.getContext(), "Не удалось выбрать пользователя", Toast.LENGTH_LONG).show();
                }
            }
        });

        mBtnRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log text reads "Registration button pressed".
                if (DEBUG) Log.v(TAG, "Нажата кнопка регистрации");

                if (mListener != null && mAuthenticationFragmentListener == null) {
                    ApplicationDataManager.getInstance(rootView.getContext()).openNewProfileFragment(mListener);
                }
                else if (mAuthenticationFragmentListener != null ) {
                    // Authentication mode: the same start-and-reset sequence, but the new-profile
                    // fragment is built here, bound to the listener, and passed in explicitly
                    // rather than chosen by the listener.
                    mAuthenticationFragmentListener.StartAuthentication();
                    mAuthenticationFragmentListener.ResetPatientId();
                    Fragment f = ApplicationDataManager.CommonApplicationFragments.GetNewProfileFragment(mAuthenticationFragmentListener);
                    mAuthenticationFragmentListener.onFragmentChangingTask(f);
                }
            }
        });

        // Users are read once, when the view is built, so later changes to stored users do not
        // show until it is recreated.
        allUsers = ApplicationDataManager.getInstance(rootView.getContext()).getUserManager().getUsers();
        if (allUsers != null && allUsers.size() > 0) {
            String[] spinnerItems = new String[allUsers.size()];
            for (int index = 0; index < allUsers.size(); index++) {
                spinnerItems[index] = allUsers.get(index).FIO();
            }
            ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(rootView.getContext(),
                    android.R.layout.simple_spinner_item, spinnerItems);
            adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mSpinner.setAdapter(adapterSpinner);
            // The prompt reads "Sign in as...".
            mSpinner.setPrompt("Войти как...");
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            mSpinner.setVisibility(View.VISIBLE);
            mBtnEnter.setVisibility(View.VISIBLE);

        } else {
            // With no users, the spinner and Enter are hidden; skip and registration remain
            // usable.
            mSpinner.setVisibility(View.GONE);
            mBtnEnter.setVisibility(View.GONE);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        }
        else {
            // A host that does not implement IFragmentChangingObserver is rejected at attach time.
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }

    }

    /**
     * Switches every button into authentication mode; passing null returns them to plain
     * navigation.
     */
    public void setAuthenticationFragmentChangeListener(ApplicationDataManager.PrivateFragmentChangeListener listener){
        mAuthenticationFragmentListener = listener;
    }

    public void setPrivateAccessFragmentManager(CommonPrivateAccessFragmentManager privateFragmentManager){
    }

}
