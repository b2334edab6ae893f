/*
 * Collects a new patient profile (phone, surname, name, patronymic, birth date, gender and role)
 * and saves it once the user has ticked a consent checkbox. initUI wires every view: input masks
 * on the phone and birth-date fields, a gender toggle that sets mIsMan, a role spinner that sets
 * selectRole, and a consent link that loads an agreement document into a dialog whose Yes button
 * ticks the checkbox. On submit, the form is validated and checked against existing patients, then
 * stored. The fragment is then popped and replaced by a waiting-authentication bottom sheet for
 * the new patient id. As a chain element it passes completion results on to its chain manager.
 */
package ru.jalnezo.simedpatientcommon.profile.newProfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.util.HashMap;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AuthPreferences;
import ru.jalnezo.simedpatientcommon.clinics.UserConsentDialog;
import ru.jalnezo.simedpatientcommon.clinics.authentication.ClinicBottomWaitingAuthenticationFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.models.CreateOrderRequestResponse;
import ru.jalnezo.simedpatientcommon.confirmationPhone.ConfirmationViewModel;
import ru.jalnezo.simedpatientcommon.controls.GroupButtonView;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.chain.IChainManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.custom.selectUser.UpdateDataUserListener;
import ru.jalnezo.simedpatientcommon.log.AddToLogAsync;
import ru.jalnezo.simedpatientcommon.profile.RolePatientAdapter;
import ru.jalnezo.simedpatientcommon.start.authorizationChain.IPersonalAgreementLoadingView;
import ru.jalnezo.simedpatientcommon.start.authorizationChain.PersonalAgreementPresenter;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import ru.tinkoff.decoro.watchers.FormatWatcher;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

public class AddProfileFragment extends Fragment implements IChainManager.IChainElement {

    private static final String TAG = "AddProfileFragment";

    /**
     * Null-checked throughout because the layout may lack a phone field. When it is null, getPhone
     * returns an empty string and ValidationInputData skips the phone check.
     */
    protected EditText mEtPhone;
    private EditText mEtSurname;
    private EditText mEtName;
    private EditText mEtPatronymic;
    private EditText mEtBirthdate;
    private Spinner mSpRole;
    private ProgressBar mPbLoading;
    private Button mBtn;
    private CheckBox mChbConfirmation;

    private ConfirmationViewModel phoneViewModel;

    private ImageView ivClose;

    private RolePatientAdapter rolePatientAdapter;

    private int role = 1;
    /**
     * Role key that RolePatientAdapter gives for the chosen spinner position, copied into
     * UserDataModel.Role. It stays -1 until the spinner reports a selection.
     */
    private int selectRole = -1;

    /**
     * Gender flag, true by default. The group button sets it, and getPatientData maps it to "M" or
     * "W".
     */
    private boolean mIsMan = true;
    private GroupButtonView gbv1;

    private TextView mTvUserConsent;
    private TextView mTvUserAccept;
    private LinearLayout llCheckBoxLines;

    private ApplicationDataManager manager;

    private IChainManager mChainManager;

    /**
     * Called after a successful save, and also handed to the waiting-authentication sheet so it
     * can report later changes.
     */
    private UpdateDataUserListener updateDataUserListener;

    public AddProfileFragment() {
    }

    /**
     * Inflates the form and wires all views at once through initUI. Saved state is not read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_profile, container, false);
        initUI(view);
        return view;
    }

    /**
     * The view model is scoped to the activity, so other fragments of the same activity share the
     * phone value and the confirmed flag set here. The phone comes from the stored account name.
     */
    public void initData(View view){
        phoneViewModel = new ViewModelProvider(getActivity()).get(ConfirmationViewModel.class);
        AuthPreferences authPreferences = new AuthPreferences(getContext());
        phoneViewModel.setPhoneValue(authPreferences.getAccountName());
        phoneViewModel.setIsPhoneConfirmed(true);
    }

    /**
     * Looks up all views first, then installs listeners. hideProgressBar runs right away, so the
     * progress bar stays hidden until a document load begins.
     */
    protected void initUI(View view) {
        mEtPhone = view.findViewById(R.id.comm_newprofile_et_phone);
        mEtSurname = view.findViewById(R.id.comm_newprofile_et_surname);
        mEtName = view.findViewById(R.id.comm_newprofile_et_name);
        mEtPatronymic = view.findViewById(R.id.comm_newprofile_et_patronymic);
        mEtBirthdate = view.findViewById(R.id.comm_newprofile_et_birthdate);
        mPbLoading = view.findViewById(R.id.pb_loading);
        mSpRole = view.findViewById(R.id.comm_newprofile_role);
        mBtn = view.findViewById(R.id.comm_newprofile_btn);
        ivClose = view.findViewById(R.id.iv_close);
        mChbConfirmation = view.findViewById(R.id.chb_confirm);
        mTvUserAccept = view.findViewById(R.id.andromeda_tv_user_accept);
        hideProgressBar();


        gbv1 = view.findViewById(R.id.comm_newprofile_gbv1);
        gbv1.setOnGroupBtnClickListener(new GroupButtonView.OnGroupBtnClickListener() {
            @Override
            public void groupBtnClick(String key) {
                // Any key other than "M" counts as woman, so another button key would also give
                // gender "W".
                if(key.equals("M")){
                    mIsMan = true;
                } else {
                    mIsMan = false;
                }
            }
        });
        manager = ApplicationDataManager.getInstance(getContext());
        rolePatientAdapter = new RolePatientAdapter(requireContext());

        // Phone mask built from the decoro library's Russian phone slots. getPhone and
        // ValidationInputData both expect the masked text to be exactly 18 characters long.
        MaskImpl mask = new MaskImpl(PredefinedSlots.RUS_PHONE_NUMBER, true);
        mask.insertFront("----------");
        FormatWatcher formatWatcher = new MaskFormatWatcher(mask);
        if (mEtPhone != null) {
            formatWatcher.installOnAndFill(mEtPhone);
        }

        // Terminated mask with digit slots only, so input stops after eight digits and the dashes
        // are inserted automatically, giving text like "05-03-1990" that getBirthdate and
        // ValidationInputData split on "-".
        MaskImpl maskBirthDate = MaskImpl.createTerminated(new UnderscoreDigitSlotsParser().parseSlots("__-__-____"));
        FormatWatcher formatWatcherBirthDate = new MaskFormatWatcher(maskBirthDate);
        formatWatcherBirthDate.installOnAndFill(mEtBirthdate);

        llCheckBoxLines = view.findViewById(R.id.lineConfirm);
        mTvUserConsent = view.findViewById(R.id.andromeda_tv_user_consent);

        // Loads the personal-agreement document for the clinic id stored in XML, using the current
        // form data. Progress and the result come back through personalAgreementLoadingView.
        mTvUserConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalAgreementPresenter personalAgreement = new PersonalAgreementPresenter(v.getContext(), personalAgreementLoadingView);
                int clinicID = DataPathDefault.clinicIdLoadFromXml(getContext());
                personalAgreement.startPersonalAgreement(v.getContext(), clinicID, getPatientData());
            }
        });

        // Runs on every layout pass. When the consent text wraps onto more than one line, the
        // checkbox row switches to vertical orientation so the text gets the full width.
        mTvUserAccept.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mTvUserConsent.getLineCount() > 1) {
                    llCheckBoxLines.setOrientation(LinearLayout.VERTICAL);
                } else if (llCheckBoxLines.getOrientation() == LinearLayout.HORIZONTAL) {
                    llCheckBoxLines.setOrientation(LinearLayout.HORIZONTAL);
                }
            }
        });

        mBtn.setOnClickListener(mOnRegistrationClickListener);
        // The submit button starts invisible and is shown only while the consent checkbox is
        // ticked, so registration cannot start without consent.
        mBtn.setVisibility(View.INVISIBLE);

        mChbConfirmation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    mBtn.setVisibility(View.VISIBLE);
                else
                    mBtn.setVisibility(View.INVISIBLE);
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        if (mSpRole != null) {
            mSpRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The spinner position becomes the adapter's role key. The ArrayAdapter below
                    // is built from the same getRoleList, so the positions match.
                    selectRole = rolePatientAdapter.getKeyForIndex(position);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        ArrayAdapter<String> adapterRole = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, rolePatientAdapter.getRoleList());
        adapterRole.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpRole.setAdapter(adapterRole);

    }

    /**
     * Posts through runOnUiThread so the presenter callbacks can hide the bar from any thread. It
     * does nothing when the layout has no progress bar.
     */
    protected void hideProgressBar() {
        if (mPbLoading != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPbLoading.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Pops the activity's top back-stack entry instead of removing this fragment directly.
     */
    private void close() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.popBackStack();
    }

    public void setUpdateDataUserListener(UpdateDataUserListener updateDataUserListener) {
        this.updateDataUserListener = updateDataUserListener;
    }

    /**
     * Submit flow: validate, reject duplicates, save, open the authentication sheet, then notify
     * the listener. Any validation failure stops it after a single toast.
     */
    private View.OnClickListener mOnRegistrationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(!ValidationInputData())
                return;

            // getPatientData builds a fresh model, so the duplicate check sees the same values
            // that SaveToDB will store, including any substituted main-user phone. A match shows a
            // toast and closes without saving.
            if (manager.getUserManager().findPatient(getPatientData())) {
                Toast.makeText(getContext(), "Данный пользователь уже есть", Toast.LENGTH_SHORT).show();
                close();
                return;
            }

            // SaveToDB must run first because it sets userId, which ProcessingButtonClicks passes
            // to the bottom sheet.
            SaveToDB();
            ProcessingButtonClicks();
            if (updateDataUserListener != null) {
                updateDataUserListener.update();
            }
        }
    };

    /**
     * Patient id returned by the last SaveToDB. It is -1 before any save.
     */
    int userId = -1;

    /**
     * Closes the form, then shows the waiting-authentication bottom sheet for the clinic id stored
     * in XML and the just-saved userId.
     */
    public void ProcessingButtonClicks() {

        int clinicID = DataPathDefault.clinicIdLoadFromXml(getContext());
        // popBackStack only enqueues the pop, so getActivity() and getTag() below still work while
        // the fragment is attached.
        close();
        ClinicBottomWaitingAuthenticationFragment clinicBottomWaitingAuthenticationFragment = ClinicBottomWaitingAuthenticationFragment.newInstance(clinicID, userId);
        clinicBottomWaitingAuthenticationFragment.setUpdateDataUserListener(updateDataUserListener);
        clinicBottomWaitingAuthenticationFragment.showNow(getActivity().getSupportFragmentManager(), getTag());
    }

    /**
     * Assembles a new UserDataModel from the current field values. It is rebuilt on every call, so
     * later edits are always reflected.
     */
    protected UserDataModel getPatientData(){
        UserDataModel user = new UserDataModel();
        user.Birthdate = getBirthdate();
        user.Surname = mEtSurname.getText().toString();
        user.Name = mEtName.getText().toString();
        user.Patronymic = mEtPatronymic.getText().toString();
        user.Phone = getPhone();
        user.Role = selectRole;
        if(mIsMan){
            user.Gender = "M";
        } else {
            user.Gender = "W";
        }
        UserDataManager userDataManager = UserDataManager.getInstance(getContext());
        int clinicID = DataPathDefault.clinicIdLoadFromXml(getContext());
        // When a main user with a phone is stored, that phone replaces the typed one, so the added
        // profile takes the main user's number.
        if (userDataManager.LoadFromDB().getMainUser() != null) {
            if (userDataManager.getMainUser().Phone != null) {
                user.Phone = userDataManager.getMainUser().Phone;
            }
        }

        // For any role other than 0, including the initial -1, and only when some users already
        // exist, the profile is linked to the code returned by getBarcodeObserver(clinicID, 1).
        if(selectRole != 0 && userDataManager.getUsers().size() > 0) {
            user.MainPatientCode = userDataManager.getBarcodeObserver(clinicID, 1);
        }

        SLogger.i(TAG, "AddProfile = " + user.toFullString());
        return user;
    }


    /**
     * Turns "dd-mm-yyyy" into "yyyy-mm-dd". For example, "05-03-1990" splits into
     * ["05","03","1990"] and gives "1990-03-05". Anything without three parts or a four-character
     * year, such as "05-03-19", gives null.
     */
    private String getBirthdate() {
        String[] birthdateString = mEtBirthdate.getText().toString().split("-");
        if (birthdateString.length == 3 && birthdateString[2].length() == 4) {
            return birthdateString[2] + "-" + birthdateString[1] + "-" + birthdateString[0];
        } else {
            return null;
        }
    }

    /**
     * Strips the masked phone down to digits. For example, "+7 (912) 345-67-89" loses its dashes,
     * brackets, "+7" and spaces to become "9123456789". Ten-character input is returned as is, and
     * any other length is returned unchanged.
     */
    private String getPhone() {
        if (mEtPhone == null) {
            return "";
        }
        String phoneNumber = mEtPhone.getText().toString();
        if (phoneNumber.length() > 0) {
            if (phoneNumber.length() == 10) { //маска не использовалась
                return phoneNumber;
            }
            if (phoneNumber.length() == 18) { //использовалась маска и приходят цифры с разделителем
                phoneNumber = phoneNumber.replace("-", "");
                phoneNumber = phoneNumber.replace("(", "");
                phoneNumber = phoneNumber.replace(")", "");
                phoneNumber = phoneNumber.replace("+7", "");
                phoneNumber = phoneNumber.replace(" ", "");
            }
        }

        return phoneNumber;
    }

    /**
     * Checks the fields in order: phone, surname, name, patronymic, then birth date. The first
     * failure shows a long toast naming that field and returns false, so only one message appears
     * at a time.
     */
    public boolean ValidationInputData() {
        if (mEtPhone != null && mEtPhone.getText().length() != 18) {
            Toast toast = Toast.makeText(getContext(), "Некорректно указан номер телефона", Toast.LENGTH_LONG);
            toast.show();
            return false;
        }

        if (mEtSurname.getText().length() <= 0) {
            Toast toast = Toast.makeText(getContext(), "Некорректно указана фамилия", Toast.LENGTH_LONG);
            toast.show();
            return false;
        }

        if (mEtName.getText().length() <= 0) {
            Toast toast = Toast.makeText(getContext(), "Некорректно указано имя", Toast.LENGTH_LONG);
            toast.show();
            return false;
        }

        if (mEtPatronymic.getText().length() <= 0) {
            Toast toast = Toast.makeText(getContext(), "Некорректно указано отчество", Toast.LENGTH_LONG);
            toast.show();
            return false;
        }

        if (mEtBirthdate.getText().length() <= 0) {
            Toast toast = Toast.makeText(getContext(), "Некорректно указана дата рождения", Toast.LENGTH_LONG);
            toast.show();
            return false;
        } else {
            // The digit-slot mask keeps each part numeric, which Integer.parseInt below relies on.
            String[] birthdateString = mEtBirthdate.getText().toString().split("-");
            if (birthdateString.length == 3 && birthdateString[2].length() == 4) {
                int bDay = Integer.parseInt(birthdateString[0]);
                int bMonth = Integer.parseInt(birthdateString[1]);
                int bYear = Integer.parseInt(birthdateString[2]);
                // Accepted ranges: day 1 to 31 regardless of month, month 1 to 12, and year 1702
                // to 4000 inclusive.
                if (bDay <= 0 || bDay > 31) {
                    Toast.makeText(getContext(), "Некорректно введён день рождения", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (bMonth <= 0 || bMonth > 12) {
                    Toast.makeText(getContext(), "Некорректно введен месяц рождения", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (bYear <= 1701 || bYear > 4000) {
                    Toast.makeText(getContext(), "Некорректно введён год рождения", Toast.LENGTH_LONG).show();
                    return false;
                }

            } else {
                Toast.makeText(getContext(), "Дата рождения должна быть в формате дд-мм-гггг", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Stores a freshly built patient model through the user manager and keeps the returned
     * PatientId in userId. It then writes a warning-level log entry holding the full model.
     */
    public void SaveToDB() {
        UserDataModel user = getPatientData();
        userId = manager.getUserManager().AddToDB(user).PatientId;
        AddToLogAsync.addToLog(requireContext(), AddToLogAsync.WARNING, "AddProfileFragment saveToBD", user.toFullString());
    }

    /**
     * Passes the chain result straight to the chain manager without changing it.
     */
    @Override
    public void successfulCompletion(String userData, HashMap<String, String> additionalParameters) {
        mChainManager.onSuccessfulCompletion(userData, additionalParameters);

    }

    @Override
    public void failedCompleteon(String userData, String errorText) {
        mChainManager.onFailedCompleteon(userData, errorText);
    }

    /**
     * Presenter callbacks: the loading callbacks toggle the progress bar, and loadedDocument opens
     * the consent dialog.
     */
    IPersonalAgreementLoadingView personalAgreementLoadingView = new IPersonalAgreementLoadingView() {
        @Override
        public void showLoading() {
            showProgressBar();
        }

        @Override
        public void loadedDocument(CreateOrderRequestResponse response) {
            // A null response shows a toast and no dialog. The dialog always shows the local
            // doc.html from the app's files directory.
            if (response == null) {
                ToastMaster.Message(getContext(), "Документ заказа не получен. Проверьте подключение к интернету");
                return;
            }
            consentDialog = new UserConsentDialog();
            String url = "file:///" + getContext().getFilesDir() + File.separator + "doc.html";
            consentDialog.setUrl(url);
            consentDialog.setOriginalDocumentInClinicTextVisibility(false);
            consentDialog.setOnYesNoBtnClickListener(new UserConsentDialog.OnYesNoButtonClicListener() {
                @Override
                public void onYesButtonClick() {
                    // Yes ticks the consent checkbox, which makes the submit button visible. No
                    // only dismisses the dialog and leaves the checkbox as it was.
                    setUserAgreementReaction(true);
                    consentDialog.dismiss();
                }

                @Override
                public void onNoButtonClick() {
                    consentDialog.dismiss();
                }
            });
            consentDialog.show(getActivity().getSupportFragmentManager(), "ConsentDialogFragment");
        }

        @Override
        public void hideLoading() {
            hideProgressBar();
        }

        @Override
        public void onError(Exception ex) {

        }

        @Override
        public void onAgreeClick() {

        }

        @Override
        public void onDisagreeClick() {

        }
    };

    private UserConsentDialog consentDialog;

    /**
     * Setting the checkbox fires its change listener, which shows or hides the submit button to
     * match.
     */
    protected void setUserAgreementReaction(boolean areAgreeWithConsent) {
        mChbConfirmation.setChecked(areAgreeWithConsent);
    }

    /**
     * Mirrors hideProgressBar, posting to the UI thread and doing nothing when there is no
     * progress bar.
     */
    protected void showProgressBar() {
        if (mPbLoading != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPbLoading.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
