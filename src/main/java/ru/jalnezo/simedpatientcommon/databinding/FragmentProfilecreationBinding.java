/*
 * Binds the views of the profile creation layout to typed public fields, so callers reach its five
 * EditText inputs, checkbox, button, progress bar, text views and containers without looking them
 * up themselves. Both inflate methods build the tree from R.layout.fragment_profilecreation and
 * hand its root to bind. bind can also be called directly on a tree inflated elsewhere. It finds
 * all nineteen child views by id and passes them, with the root, to the private constructor. No
 * state is shared beyond the fields, which are set once and never reassigned.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.controls.GroupButtonView;

/**
 * Instances come only from bind, since the constructor is private, so every field of a built
 * binding is non-null.
 */
public final class FragmentProfilecreationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView andromedaTvUserAccept;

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
  public final ConstraintLayout commNewprofileMainLayout;

  @NonNull
  public final TextView commNewprofileTvErrorMessage;

  @NonNull
  public final TextView commRegistrationTvCentermessage;

  @NonNull
  public final ImageView im1;

  @NonNull
  public final LinearLayout lineConfirm;

  @NonNull
  public final LinearLayout linearLayout4;

  @NonNull
  public final LinearLayout linearLayout6;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvBottomPrivacyPolicy;

  private FragmentProfilecreationBinding(@NonNull FrameLayout rootView,
      @NonNull TextView andromedaTvUserAccept, @NonNull TextView andromedaTvUserConsent,
      @NonNull CheckBox chbConfirm, @NonNull Button commNewprofileBtn,
      @NonNull EditText commNewprofileEtBirthdate, @NonNull EditText commNewprofileEtName,
      @NonNull EditText commNewprofileEtPatronymic, @NonNull EditText commNewprofileEtPhone,
      @NonNull EditText commNewprofileEtSurname, @NonNull GroupButtonView commNewprofileGbv1,
      @NonNull ConstraintLayout commNewprofileMainLayout,
      @NonNull TextView commNewprofileTvErrorMessage,
      @NonNull TextView commRegistrationTvCentermessage, @NonNull ImageView im1,
      @NonNull LinearLayout lineConfirm, @NonNull LinearLayout linearLayout4,
      @NonNull LinearLayout linearLayout6, @NonNull ProgressBar pbLoading,
      @NonNull TextView tvBottomPrivacyPolicy) {
    // Stores references without further checks, because bind has already rejected any null lookup;
    // the views stay part of the tree under rootView.
    this.rootView = rootView;
    this.andromedaTvUserAccept = andromedaTvUserAccept;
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
    this.commRegistrationTvCentermessage = commRegistrationTvCentermessage;
    this.im1 = im1;
    this.lineConfirm = lineConfirm;
    this.linearLayout4 = linearLayout4;
    this.linearLayout6 = linearLayout6;
    this.pbLoading = pbLoading;
    this.tvBottomPrivacyPolicy = tvBottomPrivacyPolicy;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Gives callers the root FrameLayout; every field is a view inside this tree.
    return rootView;
  }

  @NonNull
  public static FragmentProfilecreationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfilecreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root rather than the parent, which
    // bind needs. A non-null parent still supplies layout params for the root.
    View root = inflater.inflate(R.layout.fragment_profilecreation, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfilecreationBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // Lookups run in field order, starting here. When several views are absent, only the first
      // one in this order is reported.
      id = R.id.andromeda_tv_user_accept;
      TextView andromedaTvUserAccept = ViewBindings.findChildViewById(rootView, id);
      if (andromedaTvUserAccept == null) {
        break missingId;
      }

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

      // findChildViewById is generic and its result is typed by this assignment. If the view with
      // this id is not a GroupButtonView, a ClassCastException is thrown here instead of the
      // missing-view error.
      id = R.id.comm_newprofile_gbv1;
      GroupButtonView commNewprofileGbv1 = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileGbv1 == null) {
        break missingId;
      }

      id = R.id.comm_newprofile_main_layout;
      ConstraintLayout commNewprofileMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileMainLayout == null) {
        break missingId;
      }

      id = R.id.comm_newprofile_tv_error_message;
      TextView commNewprofileTvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileTvErrorMessage == null) {
        break missingId;
      }

      id = R.id.comm_registration_tv_centermessage;
      TextView commRegistrationTvCentermessage = ViewBindings.findChildViewById(rootView, id);
      if (commRegistrationTvCentermessage == null) {
        break missingId;
      }

      id = R.id.im1;
      ImageView im1 = ViewBindings.findChildViewById(rootView, id);
      if (im1 == null) {
        break missingId;
      }

      id = R.id.lineConfirm;
      LinearLayout lineConfirm = ViewBindings.findChildViewById(rootView, id);
      if (lineConfirm == null) {
        break missingId;
      }

      id = R.id.linearLayout4;
      LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
        break missingId;
      }

      id = R.id.linearLayout6;
      LinearLayout linearLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout6 == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tv_bottomPrivacyPolicy;
      TextView tvBottomPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomPrivacyPolicy == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeed. The cast throws ClassCastException if the
      // layout's root is not a FrameLayout.
      return new FragmentProfilecreationBinding((FrameLayout) rootView, andromedaTvUserAccept,
          andromedaTvUserConsent, chbConfirm, commNewprofileBtn, commNewprofileEtBirthdate,
          commNewprofileEtName, commNewprofileEtPatronymic, commNewprofileEtPhone,
          commNewprofileEtSurname, commNewprofileGbv1, commNewprofileMainLayout,
          commNewprofileTvErrorMessage, commRegistrationTvCentermessage, im1, lineConfirm,
          linearLayout4, linearLayout6, pbLoading, tvBottomPrivacyPolicy);
    }
    // id still holds the last id assigned, the one that was not found. getResourceName turns it
    // into a readable name of the form package:id/entry, for example one ending in id/chb_confirm
    // when that checkbox is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view fails here, at bind time, with the missing view named,
    // rather than later when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
