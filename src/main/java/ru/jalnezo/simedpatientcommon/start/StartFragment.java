/*
 * Shows a login screen that lists the stored users in a spinner, with three actions: skip, enter
 * as the selected user, and register. The host activity must implement IFragmentChangingObserver.
 * Navigation through ApplicationDataManager happens only while no PrivateFragmentChangeListener
 * has been set, so setting one turns the skip and register buttons into no-ops. In that case Enter
 * still switches the current user but navigates nowhere.
 */
package ru.jalnezo.simedpatientcommon.start;

import android.content.Context;
import android.os.Bundle;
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

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

public class StartFragment extends Fragment {
    private TextView mBtnMiss;
    private Button mBtnEnter, mBtnRegistration;
    /**
     * Host activity, taken in onAttach; passed to ApplicationDataManager to perform the
     * navigation.
     */
    private IFragmentChangingObserver mListener;
    private Spinner mSpinner;
    /**
     * Same order as the spinner items, so a spinner position indexes straight into this list.
     */
    private List<UserDataModel> allUsers;
    /**
     * When non-null, every navigation branch below is skipped.
     */
    private ApplicationDataManager.PrivateFragmentChangeListener mAuthenticationFragmentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start, container, false);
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
                // Skip opens the common activity without choosing a user.
                if (mListener != null && mAuthenticationFragmentListener == null) {
                    ApplicationDataManager.getInstance(rootView.getContext()).startCommonActivity(mListener);
                }
            }
        });

        mBtnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationDataManager dataManager = ApplicationDataManager.getInstance(rootView.getContext());
                // A negative position means nothing is selected; this case is only logged, with no
                // message to the user.
                if (mSpinner.getSelectedItemPosition() < 0) {
                    SLogger.i("StartFragment", "Не выбран пользователь");
                    return;
                }
                // For example, with users [A, B] and position 1 selected, B's PatientId is passed
                // to the user manager.
                UserDataModel selectedUser = allUsers.get(mSpinner.getSelectedItemPosition());
                // The result tells whether the user manager accepted the switch; navigation
                // follows only when it did.
                boolean isExchange = dataManager.getUserManager().setCurrentUserAt(selectedUser.PatientId);
                if(isExchange) {
                    if ((mListener != null) && (mAuthenticationFragmentListener == null)) {
                        dataManager.startCommonActivity(mListener);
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
                if (mListener != null && mAuthenticationFragmentListener == null) {
                    // Registration opens the new-profile fragment through the data manager.
                    ApplicationDataManager.getInstance(rootView.getContext()).openNewProfileFragment(mListener);

                }
            }
        });

        // Users are read once, when the view is built; changes made afterwards do not show until
        // the view is recreated.
        allUsers = ApplicationDataManager.getInstance(rootView.getContext()).getUserManager().getUsers();
        if (allUsers != null && allUsers.size() > 0) {
            String[] spinnerItems = new String[allUsers.size()];
            for (int index = 0; index < allUsers.size(); index++) {
                // Each spinner entry shows FIO() of the user at the same index.
                spinnerItems[index] = allUsers.get(index).FIO();
            }
            ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(rootView.getContext(),
                    android.R.layout.simple_spinner_item, spinnerItems);
            adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mSpinner.setAdapter(adapterSpinner);
            // The prompt reads "Sign in as...".
            mSpinner.setPrompt("Войти как...");
            // Selection is read only when Enter is clicked, so both callbacks are left empty.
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
            // With no stored users, both the spinner and Enter are hidden, leaving only skip and
            // registration.
            mSpinner.setVisibility(View.GONE);
            mBtnEnter.setVisibility(View.GONE);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            // Attaching to a host that does not implement IFragmentChangingObserver fails
            // immediately with this exception.
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }
    }

    /**
     * Must be set before the buttons are used to take effect; a non-null listener suppresses the
     * navigation done by each button.
     */
    public void setAuthenticationFragmentChangeListener(ApplicationDataManager.PrivateFragmentChangeListener listener) {
        mAuthenticationFragmentListener = listener;
    }
}
