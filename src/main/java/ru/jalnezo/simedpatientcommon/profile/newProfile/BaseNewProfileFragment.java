/*
 * Builds the shared registration form for a new patient profile: onCreateView inflates the
 * subclass's layout, wires the fields, input masks and listeners in initUI, and then hands off to
 * the subclass's initData. Pressing the button validates the input, hides the keyboard, stores a
 * UserDataModel built from the fields through the user manager, and then calls the subclass's
 * ProcessingButtonClicks. The form contents and the agreement checkbox are written to a
 * ProfileViewModel in onStop and read back at the end of initUI, so a recreated view refills
 * itself. The phone field and the role spinner may be absent from the layout, but the other
 * looked-up views are used without null checks.
 */
package ru.jalnezo.simedpatientcommon.profile.newProfile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Calendar;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.controls.GroupButtonView;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import ru.tinkoff.decoro.watchers.FormatWatcher;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

public abstract class BaseNewProfileFragment extends Fragment {
    /**
     * Assigned in onCreateView only after initUI has run, so nothing called from initUI may use
     * it; SaveToDB and subclass callbacks rely on it being set.
     */
    protected ApplicationDataManager manager;
    // Для сохранения всех данных ранее заполненной формы
    private ProfileViewModel profileViewModel;

    // Вид текущего фрагмента
    protected View view;
    // Идентификатор разметки, которую показывает данное приложение
    public abstract int getLayoutId();
    // Действие после сохранения профиля по нажатию кнопки
    public abstract void ProcessingButtonClicks();
    /**
     * Called last in onCreateView, after every view field and listener exists, so subclasses may
     * read or prefill the form here.
     */
    public abstract void initData(View view);

    public static final String TAG = "NewProfileFragment";
    public static final boolean DEBUG = true;

    // Предоставляет возможность дать знать вызывающему виду о завершении работы
    protected ApplicationDataManager.PrivateFragmentChangeListener innerAuthenticationListener;

    /**
     * The order matters: view must be assigned before initUI, because initUI looks every widget up
     * through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Представление, возвращаемое вызывающему, отображающее экран
        view = inflater.inflate(getLayoutId(),
                container, false);

        initUI();
        manager = ApplicationDataManager.getInstance(getContext());


        initData(view);
        return view;
    }

    /**
     * Fills the form from string resources and fires the registration click directly, so it goes
     * through the same validation and save path as a real press; it must run after initUI, since
     * it uses the looked-up fields and mBtn.
     */
    protected void autoRegister() {
        if (DataPathDefault.getIsDebug(requireContext()) == 3) {
            mEtSurname.setText(getResources().getString(R.string.auto_surname));
            mEtName.setText(getResources().getString(R.string.auto_name));
            mEtPatronymic.setText(getResources().getString(R.string.auto_patronymic));
            mEtBirthdate.setText(getResources().getString(R.string.auto_birth_day));
            // Only mIsMan is changed here; the gender buttons in gbv1 keep their state.
            if (getResources().getString(R.string.auto_is_man).equals("0")) {
                mIsMan = false;
            }
            mOnRegistrationClickListener.onClick(mBtn);
        }
    }


    // Отображаемые элементы

    private EditText mEtSurname;
    private EditText mEtName;
    private EditText mEtPatronymic;
    private EditText mEtBirthdate;
    protected EditText mEtPhone;
    protected Button mBtn;
    private CheckBox mChbConfirmation;
    private ProgressBar mPbLoading;
    private TextView tvBottomPrivatePolitic;
    GroupButtonView gbv1;
    private Spinner mSpRole;

    /**
     * Holds the date last chosen in the picker and seeds the picker's initial year, month and day
     * in setDate.
     */
    Calendar dateAndTime = Calendar.getInstance();

    private String mBirthdateString;
    /**
     * Defaults to male; the gender buttons and readProfileViewModel change it, and getPatientData
     * turns it into "M" or "W".
     */
    private boolean mIsMan = true;
    /**
     * Zero means no spinner item has been selected, because the spinner listener stores position
     * plus one (first item gives 1).
     */
    private int selectRole = 0;

    protected void initUI(){

        // Scoped to this fragment, so the same ProfileViewModel instance is returned after the
        // view is recreated, which is what lets readProfileViewModel restore the form.
        profileViewModel = new ViewModelProvider(this).get(ProfileViewModel.class);

        gbv1 = (GroupButtonView) view.findViewById(R.id.comm_newprofile_gbv1);
        // Any title other than "M" is treated as female.
        gbv1.setOnGroupBtnClickListener((Title) -> {
            if (Title.equals("M")) {
                mIsMan = true;
            } else {
                mIsMan = false;
            }
        });
        mEtPhone = view.findViewById(R.id.comm_newprofile_et_phone);
        mEtSurname = view.findViewById(R.id.comm_newprofile_et_surname);
        mEtName = view.findViewById(R.id.comm_newprofile_et_name);
        mEtPatronymic = view.findViewById(R.id.comm_newprofile_et_patronymic);
        mEtBirthdate = view.findViewById(R.id.comm_newprofile_et_birthdate);

        mPbLoading = view.findViewById(R.id.pb_loading);

        mSpRole = view.findViewById(R.id.comm_newprofile_role);

        tvBottomPrivatePolitic = (TextView) view.findViewById(R.id.tv_bottomPrivacyPolicy);

        hideProgressBar();


        // The phone field shows a Russian number pattern, e.g. "+7 (912) 345-67-89", which is 18
        // characters long; ValidationInputData and getPhone both depend on that length.
        MaskImpl phoneMask = new MaskImpl(PredefinedSlots.RUS_PHONE_NUMBER, true);
        phoneMask.insertFront("----------");
        FormatWatcher formatWatcher = new MaskFormatWatcher(phoneMask);
        if (mEtPhone != null) {
            formatWatcher.installOnAndFill(mEtPhone);
        }


        // Terminated mask of two, two and four digits separated by dashes, giving dd-mm-yyyy text
        // that ValidationInputData and getBirthdate split on "-".
        MaskImpl birthdateMask = MaskImpl.createTerminated(new UnderscoreDigitSlotsParser().parseSlots("__-__-____"));
        FormatWatcher birthdateWatcher = new MaskFormatWatcher(birthdateMask);
        birthdateWatcher.installOnAndFill(mEtBirthdate);


        mChbConfirmation = view.findViewById(R.id.chb_confirm);


        mBtn = view.findViewById(R.id.comm_newprofile_btn);
        // The button starts hidden and becomes visible only while the agreement checkbox is
        // checked, so registration cannot be pressed without consent.
        mBtn.setOnClickListener(mOnRegistrationClickListener);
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

        if (mSpRole != null) {
            mSpRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    selectRole = i + 1;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
        String urlPrivatePolitic = getContext().getResources().getString(R.string.bottomPrivatePolitic);
        // An empty resource string hides the privacy policy link; otherwise a tap opens the string
        // as a URI with ACTION_VIEW, and any failure, such as no app to handle it, is only logged.
        if (urlPrivatePolitic == null || urlPrivatePolitic.equals(""))
            tvBottomPrivatePolitic.setVisibility(View.GONE);
        else
            tvBottomPrivatePolitic.setVisibility(View.VISIBLE);

        tvBottomPrivatePolitic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Uri address = Uri.parse(urlPrivatePolitic);
                    Intent openlink = new Intent(Intent.ACTION_VIEW, address);
                    startActivity(openlink);
                } catch (Exception e) {
                    Log.e("TAG", "Переход на сайт " + e.getStackTrace());
                }
            }
        });

        // Runs last so every field and the checkbox listener already exist; restoring the checkbox
        // also restores the button's visibility through that listener.
        readProfileViewModel();
    }

    // Обработчик нажатия кнопки регистрации
    private View.OnClickListener mOnRegistrationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The steps run in this order: validate, hide the keyboard, save through SaveToDB,
            // then let the subclass continue; a failed check shows a toast and stops before
            // anything is saved.
            if (!ValidationInputData()) // Если данные введены не правильно, не переходим на новое окно
                return;
            hideKeyboard();
            SaveToDB();
            ProcessingButtonClicks();
        }
    };

    /**
     * Copies only the non-null saved fields back into the form, so on a first start, when the view
     * model holds no data, the layout's defaults stay in place.
     */
    public void readProfileViewModel() {
        UserDataModel userDataModel = profileViewModel.userDataModel;
        mChbConfirmation.setChecked(profileViewModel.checkPrivatePolitic);
        if (profileViewModel.userDataModel != null) {
            if (userDataModel.Surname != null)
                mEtSurname.setText(userDataModel.Surname);
            if (userDataModel.Name != null)
                mEtName.setText(userDataModel.Name);
            if (userDataModel.Patronymic != null)
                mEtPatronymic.setText(userDataModel.Patronymic);
            if (userDataModel.Birthdate != null)
                mEtBirthdate.setText(userDataModel.Birthdate);
            // Only a saved "W" changes the gender buttons; anything else leaves the default male
            // selection.
            if (userDataModel.Gender.equals("W"))
                gbv1.setStartCheck(false);
        }
    }


    /**
     * Checks the fields in order and stops at the first failure with a toast. The phone must be
     * exactly 18 characters, which is the full masked pattern. The name parts and the birthdate
     * must not be empty. The birthdate must split into three parts with a four-digit year, and
     * then pass range checks: "31-12-1990" passes, while "32-01-1990" fails on the day.
     */
    public boolean ValidationInputData() {
        if (mEtPhone != null && mEtPhone.getText().length() != 18) {
            Toast.makeText(getContext(), "Некорректно указан номер телефона", Toast.LENGTH_LONG).show();
            return false;
        }
        if (mEtSurname.length() <= 0) {
            Toast.makeText(getContext(), "Некорректно указана фамилия", Toast.LENGTH_LONG).show();
            return false;
        }
        if (mEtName.length() <= 0) {
            Toast.makeText(getContext(), "Некорректно указано имя", Toast.LENGTH_LONG).show();
            return false;
        }
        if (mEtPatronymic.length() <= 0) {
            Toast.makeText(getContext(), "Некорректно указано отчество", Toast.LENGTH_LONG).show();
            return false;
        }
        if (mEtBirthdate.length() <= 0) {
            Toast.makeText(getContext(), "Некорректно указана дата рождения", Toast.LENGTH_LONG).show();
            return false;
        }
        String[] datarr = mEtBirthdate.getText().toString().split("-");
        if (datarr.length != 3 || datarr[2].length() != 4) {
            Toast.makeText(getContext(), "Дата рождения должна быть в формате дд-мм-гггг", Toast.LENGTH_LONG).show();
            return false;
        }
        // The parts come from the digit-only birthdate mask, which is why they are parsed without
        // a format check.
        int day = Integer.parseInt(datarr[0]);
        int month = Integer.parseInt(datarr[1]);
        int year = Integer.parseInt(datarr[2]);

        if (day <= 0 || day > 31) {
            Toast.makeText(getContext(), "Некорректно введён день рождения", Toast.LENGTH_LONG).show();
            return false;
        }
        if (month <= 0 || month > 12) {
            Toast.makeText(getContext(), "Некорректно введен месяц рождения", Toast.LENGTH_LONG).show();
            return false;
        }


        // Accepts years from 1702 to 4000; the day is not checked against the length of its month.
        if (year <= 1701 || year > 4000) {
            Toast.makeText(getContext(), "Некорректно введён год рождения", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Posts to the UI thread so it can be called from background work; the activity must still be
     * attached when this is called.
     */
    protected void showProgressBar() {
        if (mPbLoading != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPbLoading.setVisibility(ProgressBar.VISIBLE);
                }
            });

        }
    }

    protected void hideProgressBar() {
        if (mPbLoading != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPbLoading.setVisibility(ProgressBar.GONE);
                }
            });
        }
    }

    // ........................................................... UI обработчики
    // Открытие диалога для выбора даты
    public void setDate(View v) {
        // Opens a picker preset to dateAndTime; the chosen date comes back through listener d.
        new DatePickerDialog(view.getContext(), d,
                dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH))
                .show();
    }

    /**
     * Stores a short formatted form in mBirthdateString through DateTimeHelper and shows a
     * locale-formatted date from DateUtils in the birthdate field.
     */
    private void setInitialDateTime() {
        DateTimeHelper dateTimeHelper = new DateTimeHelper();
        dateTimeHelper.setCalendar(dateAndTime);
        mBirthdateString = dateTimeHelper.getShortFormattedDate();
        mEtBirthdate.setText(DateUtils.formatDateTime(view.getContext(),
                dateAndTime.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_YEAR));
    }

    // установка обработчика выбора даты
    DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setInitialDateTime();
        }
    };

    /**
     * Builds a fresh model from the current field values. The phone is normalised by getPhone and
     * then replaced by the main user's phone when one exists. The birthdate is reordered by
     * getBirthdate and becomes null when the text is not dd-mm-yyyy.
     */
    protected UserDataModel getPatientData() {
        UserDataModel addUserDataModel = new UserDataModel();
        addUserDataModel.Birthdate = getBirthdate();
        addUserDataModel.Surname = mEtSurname.getText().toString();
        addUserDataModel.Name = mEtName.getText().toString();
        addUserDataModel.Patronymic = mEtPatronymic.getText().toString();
        addUserDataModel.Phone = getPhone();
        addUserDataModel.Role = selectRole;
        if (mIsMan)
            addUserDataModel.Gender = "M";
        else
            addUserDataModel.Gender = "W";
        UserDataManager manager = UserDataManager.getInstance(getContext());
        int clinicId = DataPathDefault.clinicIdLoadFromXml(getContext());
        if (manager.getMainUser() != null && manager.getMainUser().Phone != null)
            addUserDataModel.Phone = manager.getMainUser().Phone;
        // A main patient code is added only when a role was picked and the manager already holds
        // at least one user.
        if (selectRole != 0 && manager.getUsers().size() > 0)
            addUserDataModel.MainPatientCode = manager.getBarcodeObserver(clinicId, 1);
        SLogger.i(TAG, "AddProfile = " + addUserDataModel.toFullString());
        return addUserDataModel;
    }

    protected void setUserAgreementReaction(boolean UserAgree) {
        mChbConfirmation.setChecked(UserAgree);
    }


    /**
     * Returns the phone number without mask characters. A 10-character value is returned
     * unchanged. An 18-character masked value like "+7 (912) 345-67-89" loses its dashes,
     * brackets, "+7" and spaces, giving "9123456789". Any other length is returned as typed, and
     * an empty field or a missing phone view gives "".
     */
    private String getPhone() {
        if (mEtPhone == null)
            return "";
        String phone = mEtPhone.getText().toString();
        if (phone.length() > 0) {
            if (phone.length() == 10) {
                try {
                    Long.parseLong(phone);
                } catch (NumberFormatException ignored) {
                }
                return phone;
            } else {
                if (phone.length() == 18) {
                    phone = phone.replace("-", "");
                    phone = phone.replace("(", "");
                    phone = phone.replace(")", "");
                    phone = phone.replace("+7", "");
                    phone = phone.replace(" ", "");
                    return phone;
                } else
                    return phone;
            }

        } else {
            return "";
        }
    }

    /**
     * Конвертер даты рождения.
     *
     * @return дата рождения понятная серверу.
     */
    private String getBirthdate() {
        // Turns dd-mm-yyyy into yyyy-mm-dd for the server, e.g. "05-03-1990" becomes "1990-03-05";
        // text with the wrong shape gives null.
        String[] datarr = mEtBirthdate.getText().toString().split("-");
        if (datarr.length != 3 || datarr[2].length() != 4)
            return null;
        return datarr[2] + "-" + datarr[1] + "-" + datarr[0];
    }

    // Скрываем клавиатуру
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Always builds the model through getPatientData, so the main-user phone override and the main
     * patient code rules apply to every save.
     */
    public void SaveToDB() {
        UserDataModel addUser = getPatientData();
        manager.getUserManager().AddToDB(addUser);
    }

    /**
     * Subclasses read the stored listener when deciding where to go after a save.
     */
    public void setAuthenticationFragmentChangeListener(ApplicationDataManager.PrivateFragmentChangeListener authenticationListener) {
        SLogger.i(TAG, "setAuthenticationFragmentChangeListener");
        this.innerAuthenticationListener = authenticationListener;
    }


    /**
     * Saves the form on every stop so that readProfileViewModel can restore it later.
     */
    @Override
    public void onStop() {
        super.onStop();
        UserDataModel userDataModel = getPatientData();
        // The raw field text replaces the converted value so the restored birthdate goes back into
        // the masked field in dd-mm-yyyy form; getBirthdate would give yyyy-mm-dd or null here.
        userDataModel.Birthdate = mEtBirthdate.getText().toString();
        profileViewModel.save(userDataModel, mChbConfirmation.isChecked());
    }
}
