/*
 * Shows the profile of one family patient, chosen by an id passed through the fragment arguments,
 * and lets the user remove that patient after confirming. newInstance stores the id, onCreate
 * reads it back, and onCreateView binds the views in initUI before initData fills them from the
 * UserDataManager. onAttach requires the host to implement IFragmentChangingObserver, which the
 * removal flow uses to switch to ProfileFragment. The preview-loading hook creates the
 * ProfilePresenter that onItemClick later calls.
 */
package ru.jalnezo.simedpatientcommon.profile;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.IPreviewLoader;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.custom.alertDialog.ConfirmationDialog;
import ru.jalnezo.simedpatientcommon.custom.alertDialog.CustomDialogListener;

public class FamilyProfileFragment extends Fragment implements IProfileView, AdapterView.OnItemClickListener, IPreviewLoader {

    private static final String ARG_USER_ID = "UserId";

    private static final String TAG = "ProfileFragment";
    private ImageView mLogout;
    private TextView tvProfile;

    private EditText mSurname;
    private EditText mName;
    private EditText mPatronimyc;
    private EditText mBirthdate;
    private EditText mPhone;

    private LinearLayout mProfileTable;
    private TextView mNoUserData;

    private ProfilePresenter presenter;
    private IFragmentChangingObserver mListener;

    /**
     * On OK, this may first move the current user, then deletes the patient's local data through
     * DBHelper, then navigates to a fresh ProfileFragment.
     */
    private View.OnClickListener onLogoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final ConfirmationDialog dialog = ConfirmationDialog.newInstance("Исключение из профиля", "Вы действительно хотите исключить пациента из вашего профиля?");
            dialog.setListenerOk(new CustomDialogListener() {
                @Override
                public void onClickOk() {
                    UserDataManager userManager = ApplicationDataManager.getInstance(v.getContext()).getUserManager();

                    UserDataModel currentUser = userManager.getCurrentUser();
                    // The current user is replaced by the first entry of getUsers() only when none
                    // is set or when it is the patient being removed; otherwise it stays as it
                    // was.
                    if (currentUser == null || currentUser.PatientId == userId) {
                        List<UserDataModel> users = userManager.getUsers();
                        userManager.setCurrentUser(users.get(0));
                    }

                    DBHelper dbHelper = new DBHelper(v.getContext());
                    dbHelper.DeletePatientData(userId);

                    ProfileFragment fragment = ProfileFragment.newInstance();
                    mListener.ChangeFragment(fragment, "ProfileFragment", true);
                }
            });
            // getActivity() is called when the icon is clicked, so this needs the fragment to be
            // attached at that moment.
            dialog.show(getActivity().getSupportFragmentManager(), "ConfirmationDialog");
        }
    };
    private SimpleDateFormat df;
    /**
     * Stays 0 when the fragment was created without arguments, because onCreate only assigns it
     * when arguments exist.
     */
    private int userId;
    private RolePatientAdapter rolePatientAdapter;

    /**
     * Putting the id in the arguments Bundle, not a field, lets it be read again by onCreate when
     * Android recreates the fragment.
     */
    public static FamilyProfileFragment newInstance(int userId) {
        FamilyProfileFragment fragment = new FamilyProfileFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    public FamilyProfileFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getInt(ARG_USER_ID);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_family_profile, container, false);
        // initUI must run first: initData writes into the views it binds and uses the
        // rolePatientAdapter it creates.
        initUI(view);
        initData(view);
        return view;
    }

    @Override
    public void initUI(View view) {
        mSurname = view.findViewById(R.id.comm_profile_tv_surname);
        mName = view.findViewById(R.id.comm_profile_tv_name);
        mPatronimyc = view.findViewById(R.id.comm_profile_tv_patronimyc);
        mBirthdate = view.findViewById(R.id.comm_profile_tv_birthdate);

        mPhone = view.findViewById(R.id.comm_profile_tv_comm_phone);

        mLogout = view.findViewById(R.id.comm_profile_iv_logout);
        // SRC_IN keeps the icon's shape (its alpha) and paints it entirely in colorPrimary.
        mLogout.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        mLogout.setOnClickListener(onLogoutClickListener);

        mProfileTable = view.findViewById(R.id.comm_profile_cl_profile);
        mNoUserData = view.findViewById(R.id.comm_profile_tv_no_user_data);
        tvProfile = view.findViewById(R.id.tv_role);

        rolePatientAdapter = new RolePatientAdapter(requireContext());
    }

    public void initData(View view) {
        UserDataManager userDataManager = ApplicationDataManager.getInstance(getContext()).getUserManager();
        // When no local user matches userId, the main user is shown instead.
        UserDataModel currentUser = userDataManager.getLocalUser(userId);
        if (currentUser == null) {
            currentUser = userDataManager.getMainUser();
        }

        df = new SimpleDateFormat("dd.MM.yyyy");

        mSurname.setText(currentUser.Surname);
        mName.setText(currentUser.Name);
        mPatronimyc.setText(currentUser.Patronymic);

        String birthdate = currentUser.Birthdate;
        // The stored date is read as yyyy-MM-dd and shown through df, so "1990-05-17" becomes
        // "17.05.1990"; if parsing throws ParseException, the raw stored string is shown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date parsed = sdf.parse(birthdate);
            birthdate = df.format(parsed);
            mBirthdate.setText(birthdate);
        } catch (ParseException e) {
            mBirthdate.setText(currentUser.Birthdate);

            e.printStackTrace();
        }

        // Role is a boxed value, so it is checked for null before the comparison. Only positive
        // roles set the label; otherwise tvProfile keeps the text from the layout.
        if (currentUser.Role != null){
            if (currentUser.Role > 0){
                tvProfile.setText(rolePatientAdapter.getRole(currentUser.Role));
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here means mListener is set for as long as the fragment is attached.
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }
    }

    //IProfileView

    @Override
    public void updateRV(List<UserDataModel> models) {

    }

    @Override
    public void setNO_CURRENT_USER_DATA() {

    }

    @Override
    public void setCurrentUserData(UserDataModel model) {

    }

    @Override
    public void onPreLoadingView(View view) {
        // The presenter is created only here and receives userId, so onItemClick depends on this
        // callback having run first.
        presenter = new ProfilePresenter(this, view.getContext(), userId);
        presenter.FillProfileData(view.getContext());
    }

    @Override
    public void doLoadingUI(View view) {

    }

    @Override
    public void onPostLoadingView(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Negative positions are ignored; any other position is passed to the presenter together
        // with the current context.
        if (i >= 0) {
            presenter.selectPatientAtPosition(i, getContext());
        }
    }
}
