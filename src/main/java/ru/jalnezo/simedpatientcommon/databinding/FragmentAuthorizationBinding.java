/*
 * Holds direct references to the views of the fragment_authorization layout, whose root is a
 * NestedScrollView, so callers reach each widget through a field rather than repeated lookups.
 * Either inflate overload loads the layout and then passes the root to bind. bind searches for
 * sixteen child views by ID and builds the object only when all of them exist. If any one is
 * absent, bind stops at the first gap and throws, naming that resource, so a partly filled binding
 * is never returned.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentAuthorizationBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each public field is final and, once bind succeeds, refers to the view found under its
   * matching ID below the root; none can be null.
   */
  @NonNull
  public final Button andromedaAuthorizationBtnEnter;

  @NonNull
  public final Button andromedaAuthorizationBtnGetCode;

  @NonNull
  public final Button andromedaAuthorizationBtnSendCode;

  @NonNull
  public final Button andromedaAuthorizationBtnSite;

  @NonNull
  public final ImageView andromedaAuthorizationBtnTextLogo;

  @NonNull
  public final EditText andromedaAuthorizationEtCode;

  @NonNull
  public final EditText andromedaAuthorizationEtPhone;

  @NonNull
  public final LinearLayout andromedaAuthorizationLl2;

  @NonNull
  public final LinearLayout andromedaAuthorizationLlResend;

  @NonNull
  public final LinearLayout andromedaAuthorizationLlSend;

  @NonNull
  public final TextView andromedaAuthorizationTvCode;

  @NonNull
  public final TextView andromedaAuthorizationTvRegistration;

  @NonNull
  public final TextView andromedaAuthorizationTvRemaining;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final ProgressBar pbPhoneConfirmation;

  @NonNull
  public final TextView tv;

  /**
   * Private, so instances come only from bind, which has already checked every argument against
   * null.
   */
  private FragmentAuthorizationBinding(@NonNull NestedScrollView rootView,
      @NonNull Button andromedaAuthorizationBtnEnter,
      @NonNull Button andromedaAuthorizationBtnGetCode,
      @NonNull Button andromedaAuthorizationBtnSendCode,
      @NonNull Button andromedaAuthorizationBtnSite,
      @NonNull ImageView andromedaAuthorizationBtnTextLogo,
      @NonNull EditText andromedaAuthorizationEtCode, @NonNull EditText andromedaAuthorizationEtPhone,
      @NonNull LinearLayout andromedaAuthorizationLl2,
      @NonNull LinearLayout andromedaAuthorizationLlResend,
      @NonNull LinearLayout andromedaAuthorizationLlSend,
      @NonNull TextView andromedaAuthorizationTvCode,
      @NonNull TextView andromedaAuthorizationTvRegistration,
      @NonNull TextView andromedaAuthorizationTvRemaining, @NonNull LinearLayout ll,
      @NonNull ProgressBar pbPhoneConfirmation, @NonNull TextView tv) {
    this.rootView = rootView;
    this.andromedaAuthorizationBtnEnter = andromedaAuthorizationBtnEnter;
    this.andromedaAuthorizationBtnGetCode = andromedaAuthorizationBtnGetCode;
    this.andromedaAuthorizationBtnSendCode = andromedaAuthorizationBtnSendCode;
    this.andromedaAuthorizationBtnSite = andromedaAuthorizationBtnSite;
    this.andromedaAuthorizationBtnTextLogo = andromedaAuthorizationBtnTextLogo;
    this.andromedaAuthorizationEtCode = andromedaAuthorizationEtCode;
    this.andromedaAuthorizationEtPhone = andromedaAuthorizationEtPhone;
    this.andromedaAuthorizationLl2 = andromedaAuthorizationLl2;
    this.andromedaAuthorizationLlResend = andromedaAuthorizationLlResend;
    this.andromedaAuthorizationLlSend = andromedaAuthorizationLlSend;
    this.andromedaAuthorizationTvCode = andromedaAuthorizationTvCode;
    this.andromedaAuthorizationTvRegistration = andromedaAuthorizationTvRegistration;
    this.andromedaAuthorizationTvRemaining = andromedaAuthorizationTvRemaining;
    this.ll = ll;
    this.pbPhoneConfirmation = pbPhoneConfirmation;
    this.tv = tv;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthorizationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the result stays detached, and layout_ attributes on the layout's root
    // element have no container to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthorizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater never attaches on its own and returns the layout root rather
    // than the parent; the parent serves only to build matching layout params.
    View root = inflater.inflate(R.layout.fragment_authorization, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Children are looked up only after attaching, so a missing ID throws even though the root has
    // already been added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentAuthorizationBinding bind(@NonNull View rootView) {
    // Holds the ID checked at each step, so after an early break it still names the view that was
    // missing; the message below depends on this.
    int id;
    // Each failed lookup breaks out to the throw after this block, while a full pass returns from
    // inside it, so the lines after the block run only on failure.
    missingId: {
      id = R.id.andromeda_authorization_btn_enter;
      // findChildViewById looks among the views below rootView, not rootView itself, and yields
      // null when none matches. A view with this ID but of another class fails with
      // ClassCastException on this assignment rather than reaching the null check. Checks run in
      // the listed order, so if both btn_enter and tv are missing, only btn_enter is reported.
      Button andromedaAuthorizationBtnEnter = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationBtnEnter == null) {
        break missingId;
      }

      id = R.id.andromeda_authorization_btn_getCode;
      Button andromedaAuthorizationBtnGetCode = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationBtnGetCode == null) {
        break missingId;
      }

      id = R.id.andromeda_authorization_btn_sendCode;
      Button andromedaAuthorizationBtnSendCode = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationBtnSendCode == null) {
        break missingId;
      }

      id = R.id.andromeda_authorization_btn_site;
      Button andromedaAuthorizationBtnSite = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationBtnSite == null) {
        break missingId;
      }

      id = R.id.andromeda_authorization_btn_textLogo;
      ImageView andromedaAuthorizationBtnTextLogo = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationBtnTextLogo == null) {
        break missingId;
      }

      id = R.id.andromeda_authorization_et_code;
      EditText andromedaAuthorizationEtCode = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationEtCode == null) {
        break missingId;
      }

      id = R.id.andromeda_authorization_et_phone;
      EditText andromedaAuthorizationEtPhone = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationEtPhone == null) {
        break missingId;
      }

      id = R.id.andromeda_authorization_ll2;
      LinearLayout andromedaAuthorizationLl2 = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationLl2 == null) {
        break missingId;
      }

      id = R.id.andromeda_authorization_ll_resend;
      LinearLayout andromedaAuthorizationLlResend = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationLlResend == null) {
        break missingId;
      }

      id = R.id.andromeda_authorization_ll_send;
      LinearLayout andromedaAuthorizationLlSend = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationLlSend == null) {
        break missingId;
      }

      id = R.id.andromeda_authorization_tv_code;
      TextView andromedaAuthorizationTvCode = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationTvCode == null) {
        break missingId;
      }

      id = R.id.andromeda_authorization_tv_registration;
      TextView andromedaAuthorizationTvRegistration = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationTvRegistration == null) {
        break missingId;
      }

      id = R.id.andromeda_authorization_tv_remaining;
      TextView andromedaAuthorizationTvRemaining = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationTvRemaining == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = ViewBindings.findChildViewById(rootView, id);
      if (ll == null) {
        break missingId;
      }

      id = R.id.pb_phone_confirmation;
      ProgressBar pbPhoneConfirmation = ViewBindings.findChildViewById(rootView, id);
      if (pbPhoneConfirmation == null) {
        break missingId;
      }

      id = R.id.tv;
      TextView tv = ViewBindings.findChildViewById(rootView, id);
      if (tv == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the cast assumes the root is a
      // NestedScrollView.
      return new FragmentAuthorizationBinding((NestedScrollView) rootView,
          andromedaAuthorizationBtnEnter, andromedaAuthorizationBtnGetCode,
          andromedaAuthorizationBtnSendCode, andromedaAuthorizationBtnSite,
          andromedaAuthorizationBtnTextLogo, andromedaAuthorizationEtCode,
          andromedaAuthorizationEtPhone, andromedaAuthorizationLl2, andromedaAuthorizationLlResend,
          andromedaAuthorizationLlSend, andromedaAuthorizationTvCode,
          andromedaAuthorizationTvRegistration, andromedaAuthorizationTvRemaining, ll,
          pbPhoneConfirmation, tv);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if only the ll container is absent, the fifteen earlier lookups pass, id still
    // holds R.id.ll, and the message ends with ":id/ll".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
