/*
 * Shows the signed-in patient's profile (name, birth date, phone) and the other family patients,
 * and offers logout, adding a profile and deleting the profile. On every start, onPreLoadingView
 * runs initUI. It binds views, wires clicks, re-registers LiveData observers on the user list and
 * on the deletion view model's countdown, timer, state and error, and then asks for a DB load. On
 * every resume, doLoadingUI builds a fresh ProfilePresenter, which fills the profile through
 * setCurrentUserData or setNO_CURRENT_USER_DATA. Deletion goes confirmation dialog, phone-code
 * fragment, view model, and its SUCCESS state ends in the same logOut path as the logout icon. The
 * host activity must implement IFragmentChangingObserver, and StartIntentAndFinishListener for
 * logOut.
 */
package ru.jalnezo.simedpatientcommon.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.adapters.UserDataRVAdapter;
import ru.jalnezo.simedpatientcommon.authorization.AuthorizationBroadcastReceiver;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.CommonPhoneGetMessageFragment;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.PhoneGetMessageListener;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.delete.UserDeleteViewModel;
import ru.jalnezo.simedpatientcommon.authorization.v2.AuthorizationCheckerService;
import ru.jalnezo.simedpatientcommon.clinics.authentication.ClinicBottomWaitingAuthenticationFragment;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.IPreviewLoader;
import ru.jalnezo.simedpatientcommon.core.StartIntentAndFinishListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.ServiceHelper;
import ru.jalnezo.simedpatientcommon.custom.alertDialog.ConfirmationDialog;
import ru.jalnezo.simedpatientcommon.custom.alertDialog.CustomDialogListener;
import ru.jalnezo.simedpatientcommon.profile.more.SelectUserAdapter;
import ru.jalnezo.simedpatientcommon.profile.newProfile.AddProfileFragment;
import ru.jalnezo.simedpatientcommon.start.SplashActivity;

/**
 * Acts as the presenter's view through IProfileView, and its IPreviewLoader hooks are driven from
 * onStart (onPreLoadingView) and onResume (doLoadingUI).
 */
public class ProfileFragment extends Fragment implements IProfileView, AdapterView.OnItemClickListener, IPreviewLoader {
    private static final String TAG = "ProfileFragment";

    private EditText mBirthdate;
    private EditText mSurname;
    private EditText mName;
    private EditText mPatronimyc;
    private EditText mPhone;
    private TextView tvBottomPrivatePolitic;
    private TextView mNoUserData;
    private LinearLayout mProfileTable;
    private ImageView mLogout;
    private ImageButton mChangeUser;
    private Button mBtnDeleteProfile;

    private TextView mTVWaitSendCode;
    private TextView tvFamilyZero;
    /**
     * Display format for the birth date; initUI creates it during onStart, so it exists before the
     * presenter created in onResume calls setCurrentUserData.
     */
    private SimpleDateFormat df;
    private RecyclerView rvUsers;
    /**
     * Rebuilt by setAdapter on every non-empty change of the user list.
     */
    SelectUserAdapter selectUserAdapter;

    private ProfilePresenter presenter;
    private IFragmentChangingObserver mListener;
    private UserDataManager userDataManager;

    UserDeleteViewModel userDeleteViewModel;
    /**
     * Read from XML in initUI and then used for the barcode lookup, the authentication sheet and
     * the phone-validation setting.
     */
    private int clinicId = 0;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // initUI runs on every onStart, not only once. Views are looked up again, listeners are
        // set again, and observers replace the ones added before.
        onPreLoadingView(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onStart, so every view field and df is already bound when the presenter
        // pushes data into them.
        doLoadingUI(getView());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Fails fast at attach time, because the click handlers later call mListener without a
        // null check.
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }

    }

    /**
     * Replaces whatever sits in fl_fragment; with useBanStack true the transaction goes on the
     * back stack under tag, so Back returns here. Any exception, such as one from a null activity,
     * is only logged under tag.
     */
    protected void replaceMainFragment(Fragment fragment, String tag, boolean useBanStack) {
        try {
            if (!useBanStack) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, fragment).commit();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, fragment).addToBackStack(tag).commit();
            }
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // The flag is true only after registerBroadcastReceiver succeeded; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if (receiverRegistered) {
            requireActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void setNO_CURRENT_USER_DATA() {
        // INVISIBLE rather than GONE keeps the table's space in the layout while the no-data text
        // shows.
        mProfileTable.setVisibility(View.INVISIBLE);
        mNoUserData.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setCurrentUserData(UserDataModel userDataModel) {
        mProfileTable.setVisibility(View.VISIBLE);
        mNoUserData.setVisibility(View.INVISIBLE);
        mSurname.setText(userDataModel.Surname);
        mName.setText(userDataModel.Name);
        mPatronimyc.setText(userDataModel.Patronymic);
        // Birthdate is expected as yyyy-MM-dd, e.g. "1990-05-17" is shown as "17.05.1990"; text
        // that fails to parse is shown as it is, and a null birth date leaves the field's previous
        // text untouched.
        if(userDataModel.Birthdate != null) {

            SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            try {
                Date date = yyyyMMdd.parse(userDataModel.Birthdate);
                mBirthdate.setText(df.format(date));
            } catch (ParseException e) {
                mBirthdate.setText(userDataModel.Birthdate);
                e.printStackTrace();
            }
        }

        mPhone.setText(userDataModel.Phone);
    }

    /**
     * Only the dialog's OK button leads to logOut; dismissing the dialog changes nothing.
     */
    private View.OnClickListener onLogoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance("Выход из профиля",
                    "После выхода из профиля работа в приложении будет невозможна.\nПотребуется снова пройти процедуру регистрации.\nВы уверены, что хотите выйти из профиля");
            confirmationDialog.setListenerOk(new CustomDialogListener() {
                @Override
                public void onClickOk() {
                    logOut();
                }
            });

            confirmationDialog.show(getActivity().getSupportFragmentManager(), "ConfirmationDialog");
        }

    };

    /**
     * Stops the authorization checker service, then removes the stored application data, then has
     * the host start SplashActivity and finish. If the host lacks StartIntentAndFinishListener it
     * throws after the data is already removed.
     */
    private void logOut () {
        ServiceHelper.StopService(getContext(), AuthorizationCheckerService.class);
        ApplicationDataManager.getInstance(getContext()).remove();

        if (getActivity() instanceof StartIntentAndFinishListener) {
            ((StartIntentAndFinishListener) getActivity()).startActivityFinish(SplashActivity.class);
        } else {
            throw new RuntimeException("Activity " + requireActivity().getClass().getSimpleName() + " not implementation");
        }
    }

    @Override
    public void updateRV(List<UserDataModel> listUserDataModel) {
        UserDataRVAdapter userDataRVAdapter = new UserDataRVAdapter(getContext(), listUserDataModel);
        userDataRVAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Negative positions are ignored; other positions go to the presenter as they are.
        if (position >= 0) {
            presenter.selectPatientAtPosition(position, getContext());
        }
    }

    @Override
    public void initUI(View view) {
        mSurname = view.findViewById(R.id.comm_profile_tv_surname);
        mName = view.findViewById(R.id.comm_profile_tv_name);
        mPatronimyc = view.findViewById(R.id.comm_profile_tv_patronimyc);
        mBirthdate = view.findViewById(R.id.comm_profile_tv_birthdate);
        mPhone = view.findViewById(R.id.comm_profile_tv_comm_phone);
        tvBottomPrivatePolitic = view.findViewById(R.id.tv_bottomPrivacyPolicy);
        tvFamilyZero = view.findViewById(R.id.infoZeroFamily);
        mProfileTable = view.findViewById(R.id.comm_profile_cl_profile);
        mNoUserData = view.findViewById(R.id.comm_profile_tv_no_user_data);
        mLogout = view.findViewById(R.id.comm_profile_iv_logout);
        mLogout.setOnClickListener(onLogoutClickListener);
        mBtnDeleteProfile = view.findViewById(R.id.btn_remove_profile);
        mBtnDeleteProfile.setOnClickListener(onDeleteProfileClickListener);
        mChangeUser = view.findViewById(R.id.btn_change_user);
        mTVWaitSendCode = view.findViewById(R.id.tv_waiting_send_code);

        // initUI runs on every start, so the count check stops a second divider from being added
        // to the same RecyclerView.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        rvUsers = view.findViewById(R.id.rv_users);
        rvUsers.setLayoutManager(new LinearLayoutManager(getContext()));
        if (rvUsers.getItemDecorationCount() == 0) {
            rvUsers.addItemDecoration(itemDecoration);
        }

        userDataManager = ApplicationDataManager.getInstance(view.getContext()).getUserManager();
        clinicId = DataPathDefault.clinicIdLoadFromXml(view.getContext());
        df = new SimpleDateFormat("dd.MM.yyyy");

        // The privacy link shows only when this string resource is non-empty, and the same string
        // is parsed as the URI on click.
        String urlPrivatePolitic = getContext().getResources().getString(R.string.bottomPrivatePolitic);
        if (urlPrivatePolitic == null || urlPrivatePolitic.equals("")) {
            tvBottomPrivatePolitic.setVisibility(View.GONE);

        } else {
            tvBottomPrivatePolitic.setVisibility(View.VISIBLE);
        }

        mChangeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddProfileFragment addProfileFragment = new AddProfileFragment();
                // The receiver is registered before switching to AddProfileFragment, so the
                // authorization result broadcast is caught while the new profile is set up. The
                // switch goes on the back stack under "ProfileFragment".
                registerBroadcastReceiver();
                mListener.ChangeFragment(addProfileFragment, "ProfileFragment", true);
            }
        });

        tvBottomPrivatePolitic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                try {
                    Uri uri = Uri.parse(urlPrivatePolitic);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception ex) {
                    Log.e("TAG", "Переход на сайт " + ex.getStackTrace());
                }
            }
        });

        // Scoped to the activity, so the countdown and deletion state outlive this fragment being
        // replaced or recreated.
        userDeleteViewModel = new ViewModelProvider(getActivity()).get(UserDeleteViewModel.class);


        // следим за измениением - списка всех пациентов
        this.userDataManager.getUsersDataLD().removeObservers(getViewLifecycleOwner());
        this.userDataManager.getUsersDataLD().observe(getViewLifecycleOwner(), new Observer<List<UserDataModel>>() {
            @Override
            public void onChanged(List<UserDataModel> listUsers) {
                // setAdapter drops the main user, so with the main user alone the list empties and
                // the empty-family hint shows (e.g. after a member was excluded).
                if (listUsers.size() > 0) {
                    // An empty list leaves the current adapter and the family hint as they were.
                    setAdapter(listUsers);
                }
            }
        });

        // These two observers use the fragment, not its view, as owner, so they stay active until
        // the fragment is destroyed; the removal keeps repeated onStart calls from stacking
        // duplicates.
        userDeleteViewModel.getSecond().removeObservers(this);
        userDeleteViewModel.getSecond().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long aLong) {
                mTVWaitSendCode.setText("Запрос следующего кода возможен через " + aLong + " сек.");
            }
        });

        userDeleteViewModel.getIsRunTimer().removeObservers(this);
        userDeleteViewModel.getIsRunTimer().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // While the resend timer runs, deletion is blocked and the countdown text is
                // visible; when it stops, both revert.
                if(aBoolean){
                    mBtnDeleteProfile.setEnabled(false);
                }else{
                    mBtnDeleteProfile.setEnabled(true);
                }
                if(aBoolean){
                    mTVWaitSendCode.setVisibility(View.VISIBLE);
                }else{
                    mTVWaitSendCode.setVisibility(View.GONE);
                }
            }
        });

        // Requested only after the user-list observer above is attached.
        userDataManager.LoadFromDB();
        settingDeleteProfileObserver();
    }

    /**
     * Guarded by receiverRegistered, so repeated taps register once; the receiver is unregistered
     * only in onDestroy, so it stays live while this fragment sits on the back stack.
     */
    public void registerBroadcastReceiver() {
        if (receiverRegistered) {
            return;
        }
        SLogger.d(TAG, "register ru.jalnezo.simedpatientcommon.clinics.authentication.AUTHORIZATION_RESULR_UPDATE_UI");
        getActivity().registerReceiver(receiver, new IntentFilter("ru.jalnezo.simedpatientcommon.clinics.authentication.AUTHORIZATION_RESULR_UPDATE_UI"));
        receiverRegistered = true;
    }

    private boolean receiverRegistered = false;

    /**
     * Final, so onDestroy unregisters the same instance that was registered.
     */
    private final AuthorizationBroadcastReceiver receiver = new AuthorizationBroadcastReceiver();

    /**
     * Created once by settingDeleteProfileObserver and reused on later starts; only its listener
     * is set again.
     */
    CommonPhoneGetMessageFragment commonPhoneGetMessageFragment;

    /**
     * Works on a copy so the LiveData's list is not changed. Only the first element is compared
     * with the main user: [main, A, B] becomes [A, B], but [A, main] stays as it is. The observer
     * calls this only with a non-empty list, since get(0) needs one.
     */
    private void setAdapter(List<UserDataModel> list) {
        List<UserDataModel> localUserDataModel = new ArrayList<>(list);
        if (list.get(0).equals(userDataManager.getMainUser()))
            localUserDataModel.remove(0);
        if (localUserDataModel.size() > 0) {
            tvFamilyZero.setVisibility(View.GONE);
        }else{
            tvFamilyZero.setVisibility(View.VISIBLE);
        }
        selectUserAdapter = new SelectUserAdapter(localUserDataModel);
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered copy, which is the same list the adapter shows, so
                // the main-user offset is already accounted for.
                UserDataModel model = localUserDataModel.get(position);
                String mainUserEnterBarcode = userDataManager.getBarcodeObserver(clinicId, model.PatientId);
                //если уже авторизован в другом профиле
                if (mainUserEnterBarcode != null && !mainUserEnterBarcode.equals("")) {
                    // With a stored barcode for this clinic and patient, the family profile opens
                    // on the back stack; otherwise the authentication bottom sheet is shown at
                    // once with showNow under this fragment's tag.
                    FamilyProfileFragment familyProfileFragment = FamilyProfileFragment.newInstance(model.PatientId);
                    mListener.ChangeFragment(familyProfileFragment, "ProfileFragment", true);
                } else {
                    ClinicBottomWaitingAuthenticationFragment clinicBottomWaitingAuthenticationFragment =
                            ClinicBottomWaitingAuthenticationFragment.newInstance(clinicId, model.PatientId);
                    clinicBottomWaitingAuthenticationFragment
                            .showNow(getActivity().getSupportFragmentManager(), getTag());
                }
            }
        };
        selectUserAdapter.setItemClickListener(onItemClickListener);
        rvUsers.setAdapter(selectUserAdapter);
    }

    @Override
    public void onPreLoadingView(View view) {
        initUI(view);
    }

    @Override
    public void onPostLoadingView(View view) {

    }

    @Override
    public void doLoadingUI(View view) {
        // A new presenter is made on every resume; onItemClick always uses the one from the latest
        // resume.
        presenter = new ProfilePresenter(this, view.getContext());
        presenter.FillProfileData(view.getContext());

    }

    private void settingDeleteProfileObserver(){
        // Created lazily on the first start and then kept, so the same dialog fragment is shown on
        // every deletion attempt.
        if(commonPhoneGetMessageFragment == null){
            commonPhoneGetMessageFragment = CommonPhoneGetMessageFragment.newInstanceDeleteAccount();

        }
        // The phone entered in the code fragment starts the view model's confirmation, whose
        // result comes back through the state and error observers below.
        commonPhoneGetMessageFragment.setPhoneGetMessageListener (new PhoneGetMessageListener() {
            @Override
            public void onNextClick(String phone) {
                userDeleteViewModel.startConfirmDeleteUser(phone);
            }
        });

        userDeleteViewModel.getState().removeObservers(getViewLifecycleOwner());
        userDeleteViewModel.getState().observe(getViewLifecycleOwner(), new Observer<UserDeleteViewModel.State>() {
            @Override
            public void onChanged(UserDeleteViewModel.State state) {
                // A successful deletion ends in the same sequence as a manual logout: service
                // stopped, data removed, splash screen started.
                if (state.equals(UserDeleteViewModel.State.SUCCESS)) {
                    logOut();
                }
            }
        });

        userDeleteViewModel.getErrorConf().removeObservers(getViewLifecycleOwner());
        userDeleteViewModel.getErrorConf().observe(getViewLifecycleOwner(), new Observer<Exception>() {
            @Override
            public void onChanged(Exception e) {
                // A null value is skipped; after the toast, the view model's exception is set back
                // to null.
                if(e != null) {
                    Toast.makeText(getContext(), "Введен неверный код", Toast.LENGTH_SHORT).show();
                    userDeleteViewModel.setException(null);
                }
            }
        });

    }

    private void startDelete() {
        // Reached only from the OK button of the deletion confirmation; the host shows the code
        // fragment built in settingDeleteProfileObserver.
        mListener.ShowDialog(commonPhoneGetMessageFragment, "commonPhoneGetMessageFragment");
    }

    private void deleteProfileClick() {
        ConfirmationDialog confirmationDialog = createConfDialogForDeleteUser();
        confirmationDialog.setListenerOk(new CustomDialogListener() {
            @Override
            public void onClickOk() {
                startDelete();
            }
        });

        confirmationDialog.show(getActivity().getSupportFragmentManager(), "ConfirmationDialog");
    }


    private ConfirmationDialog createConfDialogForDeleteUser(){
        ConfirmationDialog confirmationDialog;
        String textMessage;
        // Per-clinic setting with default 1: value 1 picks the SMS wording, and any other value
        // picks the incoming-call wording.
        int phoneValidationMode = SettingsManager.getIntOption(getContext(), clinicId, SettingsManager.SettingType.PhoneValidationMode.toString(),
                1);
        if(phoneValidationMode == 1){
            textMessage = "Для подтверждения удаления профиля на телефон {phone} будет отправлен СМС код.\n" +
                    "После удаления профиля работа в приложении на всех ваших устройствах будет невозможна. " +
                    "Потребуется снова пройти процедуру регистрации. \n" +
                    " Вы уверены, что хотите удалить профиль?";
        }else{
            textMessage = "Для подтверждения удаления профиля на телефон {phone} поступит входящий вызов, в котором Вам будет сообщен проверочный код.\n" +
                    "После удаления профиля работа в приложении на всех ваших устройствах будет невозможна. Потребуется снова пройти процедуру регистрации.\n" +
                    " Вы уверены, что хотите удалить профиль?";
        }

        // {phone} becomes " +7" followed by the main user's Phone, e.g. "9001234567" gives "
        // +79001234567". getMainUser must not be null here.
        confirmationDialog = ConfirmationDialog.newInstance("Удаление профиля",
                textMessage.replace("{phone}"," +7" + userDataManager.getMainUser().Phone));
        return confirmationDialog;
    }

    /**
     * A field initialised at construction, so it already exists when initUI attaches it to the
     * delete button.
     */
    private final View.OnClickListener onDeleteProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(@NonNull View v) {
            deleteProfileClick();
        }
    };

}
