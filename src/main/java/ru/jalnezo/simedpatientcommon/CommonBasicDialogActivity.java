package ru.jalnezo.simedpatientcommon;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.jalnezo.simedpatientcommon.authorization.AuthorizationPhoneFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.ClinicMenuFragment;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;
import ru.jalnezo.simedpatientcommon.userSelection.UserSelectionFragment;

/**
 * Класс активити для реалзиации различных общих окошек в рамках ЛК пациента
 */
public class CommonBasicDialogActivity extends AppCompatActivity
        implements
        IFragmentChangingObserver,
        UserSelectionFragment.OnUserSelectionListener
{
    private String TAG="CommonBasicDialogActivity";

    private ApplicationDataManager mManager;

    private String flag;

    private int branchId;
    private int clinicId;
    private ClinicDataModel mClinic;


    /**
     * The "flag" extra picks the screen. Only "authorization", "clinic" and "newProfile" are
     * handled; any other value leaves the container empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_basic_dialog);

        this.flag=getIntent().getStringExtra("flag");

        if (getIntent().getStringExtra("branchId")!=null)
        {
            // Ids arrive as string extras. A missing extra leaves the id at 0. A non-numeric one
            // makes parseInt throw NumberFormatException.
            this.branchId=Integer.parseInt(getIntent().getStringExtra("branchId"));
        }
        if (getIntent().getStringExtra("clinicId")!=null)
        {
            this.clinicId=Integer.parseInt(getIntent().getStringExtra("clinicId"));
        }

        mManager = ApplicationDataManager.getInstance(this);

        if (flag.equals("authorization")) {
            //отображение UI авторизации
            Toast.makeText(this, "Не реализована логика авторизации", Toast.LENGTH_LONG).show();
        }else if (flag.equals("clinic")) {
            //читаем клинику и определяем, что для неё показывать
            mClinic=mManager.getClinicManager().ReadClinic(clinicId);
            // The clinic must exist and have a positive id. Otherwise the activity stays open with
            // an empty container after the toast.
            if (mClinic==null||mClinic.ClinicId<=0){
                Toast.makeText(this, "Невозможно идентифицировать клинику", Toast.LENGTH_LONG).show();
                return;
            }
            needShowClinicView(savedInstanceState);
        }else if (flag.equals("newProfile")) {
            //отображение UI создания нового профиля
            ChangeFragment(ApplicationDataManager.CommonApplicationFragments.GetNewProfileFragment(), "NewProfileFragment", false);
        }
    }

    /**
     * Метод определяет какой вид показывать: меню клиники или выбор\авторизации пользователе
     * @param savedInstanceState
     */
    private void needShowClinicView(Bundle savedInstanceState) {
        //смотрим список пациентов клиники:
        //если он пуст - пытаемся авторизовать нового пациента
        //если не пуст - показываем меню клиники или выбор пользователя

        List<UserDataModel> usersOfClinic=mManager.getUserManager().getPatientAtClinicId(clinicId);

        //определяем что среди пациентов клиники текущего есть

        boolean isPatientOfClinic = false;

        // The current user may be null. In that case isPatientOfClinic stays false.
        UserDataModel currentUser=mManager.getUserManager().getCurrentUser();

        if (currentUser!=null) {
            isPatientOfClinic = currentUser.containedInList(usersOfClinic);
        }

        // A null or empty patient list goes straight to phone authorization with an empty phone.
        if(usersOfClinic==null||usersOfClinic.size()==0){
            //список пациентов пуст. запускаем авторизацию.
            authorization(savedInstanceState, "");
        }else {
            //клиника не пуста
            //проверяем среди пациентов есть ли текущий

            if (isPatientOfClinic) {
                //надо вставить меню клиники
                ClinicMenuFragment.newInstance(mClinic.ClinicId, branchId);

                // After recreation the FragmentManager restores the fragment committed earlier, so
                // a new one is not added. Adding it would stack a second copy in the container.
                if (savedInstanceState != null) {
                    Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("ClinicMenuFragment");
                }else {

                    Fragment containerFragment = this.getSupportFragmentManager().findFragmentById(R.id.common_basic_activity_container);
                    ClinicMenuFragment clinicMenuFragment = ClinicMenuFragment.newInstance(clinicId, branchId);
                    // Add when the container is empty and replace when it is occupied. No back
                    // stack entry is made, so Back leaves the activity instead of returning to the
                    // previous view.
                    if(containerFragment == null) {
                    //create fragment transaction and add
                        this.getSupportFragmentManager().beginTransaction().add(R.id.common_basic_activity_container, clinicMenuFragment, "ClinicMenuFragment").commit();
                    } else {
                    //container fragment not null: the container already holds a fragment, so just replace it
                        this.getSupportFragmentManager().beginTransaction().replace(R.id.common_basic_activity_container, clinicMenuFragment, "ClinicMenuFragment").commit();
                    }
                }

            } else {
                // If the clinic has patients but there is no current user, nothing is placed in
                // the container.
                if (currentUser!=null)
                {//текущий пользователь не пациент клиники - показываем выбор пользователя
                    if (savedInstanceState != null) {
                        Fragment fragment=this.getSupportFragmentManager().findFragmentByTag("UserSelectionFragment");
                    }else {

                        Fragment containerFragment = this.getSupportFragmentManager().findFragmentById(R.id.common_basic_activity_container);

                        UserSelectionFragment userSelectionFragment = UserSelectionFragment.newInstance(clinicId);
                        if (containerFragment == null) {
                            //create fragment transaction and add
                            this.getSupportFragmentManager().beginTransaction().add(R.id.common_basic_activity_container, userSelectionFragment, "UserSelectionFragment").commit();
                        } else {
                            //container fragment not null: the container already holds a fragment, so just replace it
                            this.getSupportFragmentManager().beginTransaction().replace(R.id.common_basic_activity_container, userSelectionFragment, "UserSelectionFragment").commit();
                        }
                    }
                }
            }
        }
    }

    /**
     * Null or whitespace phones become "", so the fragment always receives a non-null string.
     */
    private void authorization(Bundle savedInstanceState,String phone) {
        if (StringHelper.IsNullOrWhiteSpace(phone)){
            phone="";
        }
        if (savedInstanceState != null) {
            Fragment fragment=this.getSupportFragmentManager().findFragmentByTag("AuthorizationPhoneFragment");
            ToastMaster.Debug(this, "AuthorizationPhoneFragment. savedInstanceState!=null");
        }else {

            Fragment containerFragment = this.getSupportFragmentManager().findFragmentById(R.id.common_basic_activity_container);

            // mClinic is read here. Every caller runs only after onCreate has loaded a clinic with
            // a positive id.
            AuthorizationPhoneFragment authorizationPhoneFragment = AuthorizationPhoneFragment.newInstance(mClinic.getClinicId(),branchId, phone);

            if (containerFragment == null) {
                //create fragment transaction and add
                this.getSupportFragmentManager().beginTransaction().add(R.id.common_basic_activity_container, authorizationPhoneFragment,"AuthorizationPhoneFragment").commit();
            } else {
                //container fragment not null: the container already holds a fragment, so just replace it
                this.getSupportFragmentManager().beginTransaction().replace(R.id.common_basic_activity_container, authorizationPhoneFragment, "AuthorizationPhoneFragment").commit();
            }
        }
    }

    @Override
    public void ChangeFragment(Fragment fragment, String tag, boolean isForwardStep) {
        //реализация интерфейса
        replaceMainFragment(fragment, tag, isForwardStep);
    }

    @Override
    public void StartActivity(Class activityClass, Map<String, String> extras) {
        //реализация интерфейса
        Intent intent = new Intent(CommonBasicDialogActivity.this, activityClass);
        // Only string values are copied into the intent. A null map starts the activity with no
        // extras.
        if (extras!=null){
            Iterator entries = extras.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                intent.putExtra(key, value);
            }
        }
        startActivity(intent);
    }

    @Override
    public void ShowDialog(DialogFragment fragment, String Tag) {
        //реализация интерфейса
        fragment.show(this.getSupportFragmentManager(),Tag);
    }

    /**
     * A forward step goes on the back stack under the given name, so Back returns to the previous
     * fragment. Other steps replace it with no history. The name is a back stack name, not a
     * fragment tag, so findFragmentByTag will not find this fragment. Any exception thrown while
     * committing is logged, and the old fragment stays.
     */
    protected void replaceMainFragment(Fragment fragment, String TAG, boolean isForwardStep) {
        try {
            if (!isForwardStep) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.common_basic_activity_container, fragment)
                        .commit();

            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.common_basic_activity_container, fragment)
                        .addToBackStack(TAG)
                        .commit();
            }
        } catch (Exception ex) {
            Log.e(this.TAG, "Fragment transaction failed", ex);
        }
    }

    /**
     * Переопределенный метод интерфейса коллбека изменения выбранного пользователя
     * @param user
     */
    @Override
    public void OnUserSelectionChanged(UserDataModel user) {
        //переопределенный метод интерфейса коллбека изменения выбранного пользователя

        mManager.getUserManager().setCurrentUser(user);
        //переключаем вид на меню клиники
        needShowClinicView(null);
    }

    /**
     * Переопределенный метод интерфейса коллбека отмены выбора пользователя
     */
    @Override
    public void OnUserSelectionCanceled() {

    }

    /**
     * Переопределенный метод интерфейса коллбека выбора создания нового пользователя
     * @param user
     */
    @Override
    public void OnChooseToCreateNewUser(UserDataModel user) {
        //переопределенный метод интерфейса коллбека выбора создания нового пользователя
        String anotherPhone="";
        if (user!=null){
            anotherPhone=user.Phone;
        }
        // A null state forces a fresh AuthorizationPhoneFragment into the container, even after
        // recreation. It is prefilled with the chosen user's phone, or "" when there is no user.
        authorization(null, anotherPhone);
    }
}
