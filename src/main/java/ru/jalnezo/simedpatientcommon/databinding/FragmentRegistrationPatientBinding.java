/*
 * Binds the patient registration layout to typed fields: five text inputs, two radio buttons, a
 * button, a progress bar, two message views and an inner layout. The inflate overloads build the
 * tree from R.layout.fragment_registration_patient and pass it to bind, which finds the twelve
 * children by id and builds the object through a private constructor. If any child is missing,
 * bind throws instead of returning a partly filled binding.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

/**
 * Instances come only from bind, so every public field refers to a live view from one inflated
 * tree and never changes afterwards.
 */
public final class FragmentRegistrationPatientBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button commBtnRegistration;

    @NonNull
    public final EditText commEtRegistrationBirthdate;

    @NonNull
    public final EditText commEtRegistrationName;

    @NonNull
    public final EditText commEtRegistrationPatronymic;

    @NonNull
    public final EditText commEtRegistrationPhone;

    @NonNull
    public final EditText commEtRegistrationSurname;

    @NonNull
    public final RadioButton commRegistrationFemale;

    @NonNull
    public final LinearLayout commRegistrationMainLayout;

    @NonNull
    public final RadioButton commRegistrationMale;

    @NonNull
    public final ProgressBar commRegistrationProgressBar;

    @NonNull
    public final TextView commRegistrationTvCentermessage;

    @NonNull
    public final TextView commTvErrorMessage;

    /**
     * Every argument is already null-checked by bind. The six EditText and two RadioButton
     * parameters sit side by side, so their order must stay in step with the call in bind.
     */
    private FragmentRegistrationPatientBinding(@NonNull FrameLayout rootView, @NonNull Button commBtnRegistration,
            @NonNull EditText commEtRegistrationBirthdate, @NonNull EditText commEtRegistrationName,
            @NonNull EditText commEtRegistrationPatronymic, @NonNull EditText commEtRegistrationPhone,
            @NonNull EditText commEtRegistrationSurname, @NonNull RadioButton commRegistrationFemale,
            @NonNull LinearLayout commRegistrationMainLayout, @NonNull RadioButton commRegistrationMale,
            @NonNull ProgressBar commRegistrationProgressBar, @NonNull TextView commRegistrationTvCentermessage,
            @NonNull TextView commTvErrorMessage) {
        this.rootView = rootView;
        this.commBtnRegistration = commBtnRegistration;
        this.commEtRegistrationBirthdate = commEtRegistrationBirthdate;
        this.commEtRegistrationName = commEtRegistrationName;
        this.commEtRegistrationPatronymic = commEtRegistrationPatronymic;
        this.commEtRegistrationPhone = commEtRegistrationPhone;
        this.commEtRegistrationSurname = commEtRegistrationSurname;
        this.commRegistrationFemale = commRegistrationFemale;
        this.commRegistrationMainLayout = commRegistrationMainLayout;
        this.commRegistrationMale = commRegistrationMale;
        this.commRegistrationProgressBar = commRegistrationProgressBar;
        this.commRegistrationTvCentermessage = commRegistrationTvCentermessage;
        this.commTvErrorMessage = commTvErrorMessage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Typed as FrameLayout so callers can use it without casting.
        return rootView;
    }

    @NonNull
    public static FragmentRegistrationPatientBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attachment. The caller decides later where the root
        // goes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRegistrationPatientBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only to create layout params, and attachment is left to the explicit
        // step below. The result is always the inflated root.
        View root = inflater.inflate(R.layout.fragment_registration_patient, parent, false);
        // A true flag with a null parent throws a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRegistrationPatientBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so after a break it names the view that was not found.
        int id;
        missingId: {
            id = R.id.comm_btn_registration;
            // Lookups run in this fixed order. When several ids are missing, only the first one
            // reached is reported.
            Button commBtnRegistration = ViewBindings.findChildViewById(rootView, id);
            if (commBtnRegistration == null) {
                break missingId;
            }

            id = R.id.comm_et_registration_birthdate;
            EditText commEtRegistrationBirthdate = ViewBindings.findChildViewById(rootView, id);
            if (commEtRegistrationBirthdate == null) {
                break missingId;
            }

            id = R.id.comm_et_registration_name;
            EditText commEtRegistrationName = ViewBindings.findChildViewById(rootView, id);
            if (commEtRegistrationName == null) {
                break missingId;
            }

            id = R.id.comm_et_registration_patronymic;
            EditText commEtRegistrationPatronymic = ViewBindings.findChildViewById(rootView, id);
            if (commEtRegistrationPatronymic == null) {
                break missingId;
            }

            id = R.id.comm_et_registration_phone;
            EditText commEtRegistrationPhone = ViewBindings.findChildViewById(rootView, id);
            if (commEtRegistrationPhone == null) {
                break missingId;
            }

            id = R.id.comm_et_registration_surname;
            EditText commEtRegistrationSurname = ViewBindings.findChildViewById(rootView, id);
            if (commEtRegistrationSurname == null) {
                break missingId;
            }

            id = R.id.comm_registration_female;
            // Both radio buttons are looked up separately. This class does not group them or read
            // which one is checked.
            RadioButton commRegistrationFemale = ViewBindings.findChildViewById(rootView, id);
            if (commRegistrationFemale == null) {
                break missingId;
            }

            id = R.id.comm_registration_main_layout;
            LinearLayout commRegistrationMainLayout = ViewBindings.findChildViewById(rootView, id);
            if (commRegistrationMainLayout == null) {
                break missingId;
            }

            id = R.id.comm_registration_male;
            RadioButton commRegistrationMale = ViewBindings.findChildViewById(rootView, id);
            if (commRegistrationMale == null) {
                break missingId;
            }

            id = R.id.comm_registration_progress_bar;
            ProgressBar commRegistrationProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (commRegistrationProgressBar == null) {
                break missingId;
            }

            id = R.id.comm_registration_tv_centermessage;
            TextView commRegistrationTvCentermessage = ViewBindings.findChildViewById(rootView, id);
            if (commRegistrationTvCentermessage == null) {
                break missingId;
            }

            id = R.id.comm_tv_error_message;
            TextView commTvErrorMessage = ViewBindings.findChildViewById(rootView, id);
            if (commTvErrorMessage == null) {
                break missingId;
            }

            // Reached only when no lookup broke out. A root that is not a FrameLayout fails here
            // with a ClassCastException.
            return new FragmentRegistrationPatientBinding((FrameLayout) rootView, commBtnRegistration,
                    commEtRegistrationBirthdate, commEtRegistrationName, commEtRegistrationPatronymic,
                    commEtRegistrationPhone, commEtRegistrationSurname, commRegistrationFemale,
                    commRegistrationMainLayout, commRegistrationMale, commRegistrationProgressBar,
                    commRegistrationTvCentermessage, commTvErrorMessage);
        }
        // Resolves the numeric id to its resource name. For a missing comm_et_registration_phone,
        // the message would end with a name of the form package:id/comm_et_registration_phone.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
