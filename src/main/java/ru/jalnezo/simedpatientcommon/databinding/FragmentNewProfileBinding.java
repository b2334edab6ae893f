/*
 * Gives typed access to the fragment_new_profile layout, whose FrameLayout root holds fourteen
 * required children: five EditTexts, three TextViews, two LinearLayouts, a CheckBox, a Button, a
 * ProgressBar and a GroupButtonView. inflate builds the view tree and hands it to bind, which
 * resolves each child by id in field order. bind either returns a holder with every reference
 * filled or throws NullPointerException naming the first id it could not find. Nothing is shared
 * between holders; each successful bind creates a new one over the given tree.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.controls.GroupButtonView;

public final class FragmentNewProfileBinding implements ViewBinding {
  /**
   * Typed as FrameLayout to match the cast in bind; getRoot returns it with that type, so callers
   * need no cast of their own.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView andromedaTvUserConsent;

  @NonNull
  public final CheckBox chbConfirm;

  @NonNull
  public final Button commNewprofileBtn;

  @NonNull
  public final EditText commNewprofileEtBirthdate;

  @NonNull
  public final EditText commNewprofileEtName;

  @NonNull
  public final EditText commNewprofileEtPatronymic;

  @NonNull
  public final EditText commNewprofileEtPhone;

  @NonNull
  public final EditText commNewprofileEtSurname;

  @NonNull
  public final GroupButtonView commNewprofileGbv1;

  @NonNull
  public final LinearLayout commNewprofileMainLayout;

  @NonNull
  public final TextView commNewprofileTvErrorMessage;

  @NonNull
  public final ProgressBar commRegistrationProgressBar;

  @NonNull
  public final TextView commRegistrationTvCentermessage;

  @NonNull
  public final LinearLayout linearLayout4;

  /**
   * Private: only bind calls it, and only once all fourteen lookups have returned non-null, so
   * none of the public fields is ever null.
   */
  private FragmentNewProfileBinding(@NonNull FrameLayout rootView,
      @NonNull TextView andromedaTvUserConsent, @NonNull CheckBox chbConfirm,
      @NonNull Button commNewprofileBtn, @NonNull EditText commNewprofileEtBirthdate,
      @NonNull EditText commNewprofileEtName, @NonNull EditText commNewprofileEtPatronymic,
      @NonNull EditText commNewprofileEtPhone, @NonNull EditText commNewprofileEtSurname,
      @NonNull GroupButtonView commNewprofileGbv1, @NonNull LinearLayout commNewprofileMainLayout,
      @NonNull TextView commNewprofileTvErrorMessage,
      @NonNull ProgressBar commRegistrationProgressBar,
      @NonNull TextView commRegistrationTvCentermessage, @NonNull LinearLayout linearLayout4) {
    this.rootView = rootView;
    this.andromedaTvUserConsent = andromedaTvUserConsent;
    this.chbConfirm = chbConfirm;
    this.commNewprofileBtn = commNewprofileBtn;
    this.commNewprofileEtBirthdate = commNewprofileEtBirthdate;
    this.commNewprofileEtName = commNewprofileEtName;
    this.commNewprofileEtPatronymic = commNewprofileEtPatronymic;
    this.commNewprofileEtPhone = commNewprofileEtPhone;
    this.commNewprofileEtSurname = commNewprofileEtSurname;
    this.commNewprofileGbv1 = commNewprofileGbv1;
    this.commNewprofileMainLayout = commNewprofileMainLayout;
    this.commNewprofileTvErrorMessage = commNewprofileTvErrorMessage;
    this.commRegistrationProgressBar = commRegistrationProgressBar;
    this.commRegistrationTvCentermessage = commRegistrationTvCentermessage;
    this.linearLayout4 = linearLayout4;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout on each call; besides the child references, the holder keeps no
    // other state.
    return rootView;
  }

  @NonNull
  public static FragmentNewProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Single-argument form: no parent and no attach, leaving the root detached with no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; a given parent only lends layout params. Attaching happens
    // through addView below, which throws NullPointerException when attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.fragment_new_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewProfileBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups follow field order, and one missing view stops the search. With both chbConfirm and
    // linearLayout4 absent, id still holds chb_confirm's id at the break, so only that name is
    // reported.
    missingId: {
      id = R.id.andromeda_tv_user_consent;
      TextView andromedaTvUserConsent = ViewBindings.findChildViewById(rootView, id);
      if (andromedaTvUserConsent == null) {
        break missingId;
      }

      id = R.id.chb_confirm;
      CheckBox chbConfirm = ViewBindings.findChildViewById(rootView, id);
      if (chbConfirm == null) {
        break missingId;
      }

      id = R.id.comm_newprofile_btn;
      Button commNewprofileBtn = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileBtn == null) {
        break missingId;
      }

      id = R.id.comm_newprofile_et_birthdate;
      EditText commNewprofileEtBirthdate = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileEtBirthdate == null) {
        break missingId;
      }

      id = R.id.comm_newprofile_et_name;
      EditText commNewprofileEtName = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileEtName == null) {
        break missingId;
      }

      id = R.id.comm_newprofile_et_patronymic;
      EditText commNewprofileEtPatronymic = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileEtPatronymic == null) {
        break missingId;
      }

      id = R.id.comm_newprofile_et_phone;
      EditText commNewprofileEtPhone = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileEtPhone == null) {
        break missingId;
      }

      id = R.id.comm_newprofile_et_surname;
      EditText commNewprofileEtSurname = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileEtSurname == null) {
        break missingId;
      }

      id = R.id.comm_newprofile_gbv1;
      // GroupButtonView is looked up like any framework view. The generic lookup returns it as
      // this class, so a child with this id but another class fails here with ClassCastException
      // rather than as a missing view.
      GroupButtonView commNewprofileGbv1 = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileGbv1 == null) {
        break missingId;
      }

      id = R.id.comm_newprofile_main_layout;
      LinearLayout commNewprofileMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileMainLayout == null) {
        break missingId;
      }

      id = R.id.comm_newprofile_tv_error_message;
      TextView commNewprofileTvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileTvErrorMessage == null) {
        break missingId;
      }

      // The progress bar and the centre-message TextView are required just like the inputs, so a
      // layout without them cannot be bound.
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

      id = R.id.linearLayout4;
      LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
        break missingId;
      }

      // All fourteen children exist at this point; the remaining failure is a root that is not a
      // FrameLayout, which throws ClassCastException on this cast.
      return new FragmentNewProfileBinding((FrameLayout) rootView, andromedaTvUserConsent,
          chbConfirm, commNewprofileBtn, commNewprofileEtBirthdate, commNewprofileEtName,
          commNewprofileEtPatronymic, commNewprofileEtPhone, commNewprofileEtSurname,
          commNewprofileGbv1, commNewprofileMainLayout, commNewprofileTvErrorMessage,
          commRegistrationProgressBar, commRegistrationTvCentermessage, linearLayout4);
    }
    // The id is that of the first absent child; getResourceName renders it as package:type/entry,
    // e.g. ending in id/comm_newprofile_btn when the button was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
