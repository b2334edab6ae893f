/*
 * Binds the fragment_confirmation layout: two buttons, an EditText, a LinearLayout and a message
 * text under a FrameLayout root. inflate builds the tree and bind resolves the five children by
 * id. bind returns a binding only when every child is found; otherwise it throws with the first
 * missing id. Fields are final and set once, so a binding always refers to the tree it was created
 * from.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentConfirmationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button commBtnConfirmationConfirm;

  @NonNull
  public final Button commBtnConfirmationResend;

  @NonNull
  public final EditText commEtConfirmationCode;

  /**
   * Declared as a LinearLayout, so the view with this id must be one; the code uses it only as a
   * view container reference.
   */
  @NonNull
  public final LinearLayout commLayoutConfirmationContainerCode;

  @NonNull
  public final TextView commTvConfirmationMessage;

  /**
   * Private, so every instance comes through bind with all five views already checked for null.
   */
  private FragmentConfirmationBinding(@NonNull FrameLayout rootView,
      @NonNull Button commBtnConfirmationConfirm, @NonNull Button commBtnConfirmationResend,
      @NonNull EditText commEtConfirmationCode,
      @NonNull LinearLayout commLayoutConfirmationContainerCode,
      @NonNull TextView commTvConfirmationMessage) {
    this.rootView = rootView;
    this.commBtnConfirmationConfirm = commBtnConfirmationConfirm;
    this.commBtnConfirmationResend = commBtnConfirmationResend;
    this.commEtConfirmationCode = commEtConfirmationCode;
    this.commLayoutConfirmationContainerCode = commLayoutConfirmationContainerCode;
    this.commTvConfirmationMessage = commTvConfirmationMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, returning a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so attaching happens only in the step
    // below.
    View root = inflater.inflate(R.layout.fragment_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfirmationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups follow field order, so the confirm button is checked first. If only the message text
    // is missing, all four earlier lookups succeed and the error names
    // comm_tv_confirmation_message.
    missingId: {
      id = R.id.comm_btn_confirmation_confirm;
      Button commBtnConfirmationConfirm = ViewBindings.findChildViewById(rootView, id);
      if (commBtnConfirmationConfirm == null) {
        break missingId;
      }

      id = R.id.comm_btn_confirmation_resend;
      Button commBtnConfirmationResend = ViewBindings.findChildViewById(rootView, id);
      if (commBtnConfirmationResend == null) {
        break missingId;
      }

      id = R.id.comm_et_confirmation_code;
      EditText commEtConfirmationCode = ViewBindings.findChildViewById(rootView, id);
      if (commEtConfirmationCode == null) {
        break missingId;
      }

      id = R.id.comm_layout_confirmation_container_code;
      // An unchecked generic cast happens on assignment, so a non-LinearLayout view under this id
      // throws ClassCastException instead of the missing-view error.
      LinearLayout commLayoutConfirmationContainerCode = ViewBindings.findChildViewById(rootView, id);
      if (commLayoutConfirmationContainerCode == null) {
        break missingId;
      }

      id = R.id.comm_tv_confirmation_message;
      TextView commTvConfirmationMessage = ViewBindings.findChildViewById(rootView, id);
      if (commTvConfirmationMessage == null) {
        break missingId;
      }

      // Requires a FrameLayout root; any other root type throws ClassCastException here.
      return new FragmentConfirmationBinding((FrameLayout) rootView, commBtnConfirmationConfirm,
          commBtnConfirmationResend, commEtConfirmationCode, commLayoutConfirmationContainerCode,
          commTvConfirmationMessage);
    }
    // id still holds the lookup that broke out of the block; getResourceName gives its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
