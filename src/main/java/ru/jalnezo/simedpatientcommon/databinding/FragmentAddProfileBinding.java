/*
 * Holds typed references to fifteen views of the fragment_add_profile layout under a ScrollView
 * root. There are text views, a check box, a button, four edit texts, a GroupButtonView, a
 * spinner, an image view and layouts. inflate builds the view tree and hands it to bind. bind
 * looks up every child by id in a fixed order and builds the binding only when all fifteen are
 * present. Otherwise it throws a NullPointerException naming the first missing id.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.controls.GroupButtonView;

/**
 * The root must be a ScrollView, which the final cast in bind relies on.
 */
public final class FragmentAddProfileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView andromedaTvUserAccept;

  @NonNull
  public final TextView andromedaTvUserConsent;

  /**
   * A check box from the layout; this class only exposes it and neither reads nor sets its state.
   */
  @NonNull
  public final CheckBox chbConfirm;

  @NonNull
  public final Button commNewprofileBtn;

  /**
   * The four EditText fields below are plain references; nothing here reads or validates their
   * text.
   */
  @NonNull
  public final EditText commNewprofileEtBirthdate;

  @NonNull
  public final EditText commNewprofileEtName;

  @NonNull
  public final EditText commNewprofileEtPatronymic;

  @NonNull
  public final EditText commNewprofileEtSurname;

  /**
   * A custom view from the controls package, found by the same generic lookup as the platform
   * widgets.
   */
  @NonNull
  public final GroupButtonView commNewprofileGbv1;

  @NonNull
  public final LinearLayout commNewprofileMainLayout;

  /**
   * Exposed as a Spinner; its adapter and items are not set here.
   */
  @NonNull
  public final Spinner commNewprofileRole;

  /**
   * Only referenced here; showing or hiding it is left to whoever holds the binding.
   */
  @NonNull
  public final TextView commNewprofileTvErrorMessage;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout lineConfirm;

  @NonNull
  public final LinearLayout linearLayout4;

  /**
   * Private, so each instance comes from bind with all fifteen references already checked as
   * non-null.
   */
  private FragmentAddProfileBinding(@NonNull ScrollView rootView,
      @NonNull TextView andromedaTvUserAccept, @NonNull TextView andromedaTvUserConsent,
      @NonNull CheckBox chbConfirm, @NonNull Button commNewprofileBtn,
      @NonNull EditText commNewprofileEtBirthdate, @NonNull EditText commNewprofileEtName,
      @NonNull EditText commNewprofileEtPatronymic, @NonNull EditText commNewprofileEtSurname,
      @NonNull GroupButtonView commNewprofileGbv1, @NonNull LinearLayout commNewprofileMainLayout,
      @NonNull Spinner commNewprofileRole, @NonNull TextView commNewprofileTvErrorMessage,
      @NonNull ImageView ivClose, @NonNull LinearLayout lineConfirm,
      @NonNull LinearLayout linearLayout4) {
    this.rootView = rootView;
    this.andromedaTvUserAccept = andromedaTvUserAccept;
    this.andromedaTvUserConsent = andromedaTvUserConsent;
    this.chbConfirm = chbConfirm;
    this.commNewprofileBtn = commNewprofileBtn;
    this.commNewprofileEtBirthdate = commNewprofileEtBirthdate;
    this.commNewprofileEtName = commNewprofileEtName;
    this.commNewprofileEtPatronymic = commNewprofileEtPatronymic;
    this.commNewprofileEtSurname = commNewprofileEtSurname;
    this.commNewprofileGbv1 = commNewprofileGbv1;
    this.commNewprofileMainLayout = commNewprofileMainLayout;
    this.commNewprofileRole = commNewprofileRole;
    this.commNewprofileTvErrorMessage = commNewprofileTvErrorMessage;
    this.ivClose = ivClose;
    this.lineConfirm = lineConfirm;
    this.linearLayout4 = linearLayout4;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Without a parent the root gets no layout parameters from a container, so the caller supplies
   * them when adding it.
   */
  @NonNull
  public static FragmentAddProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent serves only for layout parameters during inflation, and the view is added
   * afterwards; attachToParent true with a null parent fails at addView.
   */
  @NonNull
  public static FragmentAddProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_add_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookups follow field order and stop at the first miss, and each step stores its id
    // first. For example, if andromeda_tv_user_accept and andromeda_tv_user_consent are found but
    // chb_confirm is not, the break leaves id equal to R.id.chb_confirm, and the later ids are
    // never searched.
    missingId: {
      // ViewBindings.findChildViewById searches the views under rootView, not rootView itself.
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

      id = R.id.comm_newprofile_et_surname;
      EditText commNewprofileEtSurname = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileEtSurname == null) {
        break missingId;
      }

      // The generic result is cast to GroupButtonView at assignment, so a view of another class
      // under this id throws ClassCastException rather than returning null.
      id = R.id.comm_newprofile_gbv1;
      GroupButtonView commNewprofileGbv1 = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileGbv1 == null) {
        break missingId;
      }

      id = R.id.comm_newprofile_main_layout;
      LinearLayout commNewprofileMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileMainLayout == null) {
        break missingId;
      }

      id = R.id.comm_newprofile_role;
      Spinner commNewprofileRole = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileRole == null) {
        break missingId;
      }

      id = R.id.comm_newprofile_tv_error_message;
      TextView commNewprofileTvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (commNewprofileTvErrorMessage == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.lineConfirm;
      LinearLayout lineConfirm = ViewBindings.findChildViewById(rootView, id);
      if (lineConfirm == null) {
        break missingId;
      }

      // Last lookup: reaching the return below means all fifteen views were found.
      id = R.id.linearLayout4;
      LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
        break missingId;
      }

      // Only the root needs a cast here; a root that is not a ScrollView throws ClassCastException
      // instead of producing a binding.
      return new FragmentAddProfileBinding((ScrollView) rootView, andromedaTvUserAccept,
          andromedaTvUserConsent, chbConfirm, commNewprofileBtn, commNewprofileEtBirthdate,
          commNewprofileEtName, commNewprofileEtPatronymic, commNewprofileEtSurname,
          commNewprofileGbv1, commNewprofileMainLayout, commNewprofileRole,
          commNewprofileTvErrorMessage, ivClose, lineConfirm, linearLayout4);
    }
    // Reached only through a break, with id holding the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the full resource name of the missing view, for example
    // package:id/chb_confirm.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
