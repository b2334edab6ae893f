/*
 * Gives typed access to the eleven referenced views of the fragment_authorization_phone layout
 * under its FrameLayout root. Among them are a phone EditText, an authorization button, an error
 * TextView, and pairs of step images and progress bars. Both inflate overloads load the layout
 * without letting the inflater attach it, optionally add it to the parent, and then call bind.
 * bind resolves each view by ID in a fixed order and throws on the first one absent, so a returned
 * binding always has every field set.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentAuthorizationPhoneBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout commAuthorizationContainer;

  @NonNull
  public final TextView commAuthorizationErrorMessage;

  @NonNull
  public final TextView commAuthorizationHeader;

  @NonNull
  public final ImageView commAuthorizationImageStep1;

  @NonNull
  public final ImageView commAuthorizationImageStep2;

  @NonNull
  public final ProgressBar commAuthorizationPbStep1;

  @NonNull
  public final ProgressBar commAuthorizationPbStep2;

  @NonNull
  public final ProgressBar commAuthorizationProgressBar;

  @NonNull
  public final LinearLayout commAuthorizationProgressSteps;

  @NonNull
  public final Button commBtnAuthorization;

  @NonNull
  public final EditText commEtInputPhone;

  /**
   * bind is the only caller, and it passes views already checked against null.
   */
  private FragmentAuthorizationPhoneBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout commAuthorizationContainer,
      @NonNull TextView commAuthorizationErrorMessage, @NonNull TextView commAuthorizationHeader,
      @NonNull ImageView commAuthorizationImageStep1, @NonNull ImageView commAuthorizationImageStep2,
      @NonNull ProgressBar commAuthorizationPbStep1, @NonNull ProgressBar commAuthorizationPbStep2,
      @NonNull ProgressBar commAuthorizationProgressBar,
      @NonNull LinearLayout commAuthorizationProgressSteps, @NonNull Button commBtnAuthorization,
      @NonNull EditText commEtInputPhone) {
    this.rootView = rootView;
    this.commAuthorizationContainer = commAuthorizationContainer;
    this.commAuthorizationErrorMessage = commAuthorizationErrorMessage;
    this.commAuthorizationHeader = commAuthorizationHeader;
    this.commAuthorizationImageStep1 = commAuthorizationImageStep1;
    this.commAuthorizationImageStep2 = commAuthorizationImageStep2;
    this.commAuthorizationPbStep1 = commAuthorizationPbStep1;
    this.commAuthorizationPbStep2 = commAuthorizationPbStep2;
    this.commAuthorizationProgressBar = commAuthorizationProgressBar;
    this.commAuthorizationProgressSteps = commAuthorizationProgressSteps;
    this.commBtnAuthorization = commBtnAuthorization;
    this.commEtInputPhone = commEtInputPhone;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthorizationPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the view detached, so layout_ attributes on the root
    // element are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthorizationPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed as false here, so the inflater returns the layout root
    // rather than the parent, and bind needs that root.
    View root = inflater.inflate(R.layout.fragment_authorization_phone, parent, false);
    // Requesting attachment with a null parent throws at addView, so callers must supply a parent
    // whenever this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthorizationPhoneBinding bind(@NonNull View rootView) {
    // Declared before the labeled block so its last value survives a break and identifies the view
    // that was not found.
    int id;
    // The block exits normally only through break; a full pass returns from inside it, so the
    // lines after it run only after a failed lookup.
    missingId: {
      id = R.id.comm_authorization_container;
      // Lookups search below rootView, not the root itself. A view with the right ID but the wrong
      // class fails with ClassCastException at this assignment instead of reaching the null check.
      LinearLayout commAuthorizationContainer = ViewBindings.findChildViewById(rootView, id);
      if (commAuthorizationContainer == null) {
        break missingId;
      }

      id = R.id.comm_authorization_error_message;
      TextView commAuthorizationErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (commAuthorizationErrorMessage == null) {
        break missingId;
      }

      id = R.id.comm_authorization_header;
      TextView commAuthorizationHeader = ViewBindings.findChildViewById(rootView, id);
      if (commAuthorizationHeader == null) {
        break missingId;
      }

      id = R.id.comm_authorization_image_step1;
      ImageView commAuthorizationImageStep1 = ViewBindings.findChildViewById(rootView, id);
      if (commAuthorizationImageStep1 == null) {
        break missingId;
      }

      id = R.id.comm_authorization_image_step2;
      ImageView commAuthorizationImageStep2 = ViewBindings.findChildViewById(rootView, id);
      if (commAuthorizationImageStep2 == null) {
        break missingId;
      }

      id = R.id.comm_authorization_pb_step1;
      ProgressBar commAuthorizationPbStep1 = ViewBindings.findChildViewById(rootView, id);
      if (commAuthorizationPbStep1 == null) {
        break missingId;
      }

      id = R.id.comm_authorization_pb_step2;
      ProgressBar commAuthorizationPbStep2 = ViewBindings.findChildViewById(rootView, id);
      if (commAuthorizationPbStep2 == null) {
        break missingId;
      }

      id = R.id.comm_authorization_progress_bar;
      ProgressBar commAuthorizationProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (commAuthorizationProgressBar == null) {
        break missingId;
      }

      id = R.id.comm_authorization_progress_steps;
      LinearLayout commAuthorizationProgressSteps = ViewBindings.findChildViewById(rootView, id);
      if (commAuthorizationProgressSteps == null) {
        break missingId;
      }

      id = R.id.comm_btn_authorization;
      Button commBtnAuthorization = ViewBindings.findChildViewById(rootView, id);
      if (commBtnAuthorization == null) {
        break missingId;
      }

      id = R.id.comm_et_input_phone;
      EditText commEtInputPhone = ViewBindings.findChildViewById(rootView, id);
      if (commEtInputPhone == null) {
        break missingId;
      }

      // Every local is non-null here, and the root is narrowed to FrameLayout for the field.
      return new FragmentAuthorizationPhoneBinding((FrameLayout) rootView,
          commAuthorizationContainer, commAuthorizationErrorMessage, commAuthorizationHeader,
          commAuthorizationImageStep1, commAuthorizationImageStep2, commAuthorizationPbStep1,
          commAuthorizationPbStep2, commAuthorizationProgressBar, commAuthorizationProgressSteps,
          commBtnAuthorization, commEtInputPhone);
    }
    // For example, if comm_et_input_phone is the only missing view, the ten earlier lookups pass,
    // id still holds its value, and the message ends with that entry's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
