/*
 * Binds the fragment_common_phone_get_message layout, exposing seven children of a
 * ConstraintLayout root: a button, a PinEntryEditText, an error text, two images, an EditText and
 * a title text. inflate creates the tree and passes it to bind. bind looks each id up in
 * declaration order and stops at the first miss. Only when all seven are found does the private
 * constructor store them, so every public field of a returned binding is non-null.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alimuzaffar.lib.pin.PinEntryEditText;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentCommonPhoneGetMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button andromedaAuthorizationBtnGetCode;

  /**
   * Typed as the library's PinEntryEditText, so the layout must declare this id with that class or
   * a subclass.
   */
  @NonNull
  public final PinEntryEditText andromedaAuthorizationEtCode;

  @NonNull
  public final TextView andromedaAuthorizationTvError;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivTextLogo;

  @NonNull
  public final EditText notVisiblePadding;

  @NonNull
  public final TextView textTitle;

  /**
   * Private; callers obtain instances only through bind or inflate, which supply already-checked
   * views.
   */
  private FragmentCommonPhoneGetMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button andromedaAuthorizationBtnGetCode,
      @NonNull PinEntryEditText andromedaAuthorizationEtCode,
      @NonNull TextView andromedaAuthorizationTvError, @NonNull ImageView ivClose,
      @NonNull ImageView ivTextLogo, @NonNull EditText notVisiblePadding,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.andromedaAuthorizationBtnGetCode = andromedaAuthorizationBtnGetCode;
    this.andromedaAuthorizationEtCode = andromedaAuthorizationEtCode;
    this.andromedaAuthorizationTvError = andromedaAuthorizationTvError;
    this.ivClose = ivClose;
    this.ivTextLogo = ivTextLogo;
    this.notVisiblePadding = notVisiblePadding;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommonPhoneGetMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached; callers add getRoot() where it is
    // needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommonPhoneGetMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; the view joins it solely through the addView
    // below.
    View root = inflater.inflate(R.layout.fragment_common_phone_get_message, parent, false);
    if (attachToParent) {
      // addView is called on parent, so a null parent with attachToParent true fails at this
      // point.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommonPhoneGetMessageBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Seven lookups run in a fixed order. If, for example, iv_close and textTitle are both absent,
    // bind stops at iv_close and reports only that id, because the later lookups never run.
    missingId: {
      id = R.id.andromeda_authorization_btn_getCode;
      Button andromedaAuthorizationBtnGetCode = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationBtnGetCode == null) {
        break missingId;
      }

      id = R.id.andromeda_authorization_et_code;
      // An unchecked generic cast happens at this assignment, so a view of another class under
      // this id throws ClassCastException instead of being reported as missing.
      PinEntryEditText andromedaAuthorizationEtCode = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationEtCode == null) {
        break missingId;
      }

      id = R.id.andromeda_authorization_tv_error;
      TextView andromedaAuthorizationTvError = ViewBindings.findChildViewById(rootView, id);
      if (andromedaAuthorizationTvError == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_textLogo;
      ImageView ivTextLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivTextLogo == null) {
        break missingId;
      }

      id = R.id.not_visible_padding;
      EditText notVisiblePadding = ViewBindings.findChildViewById(rootView, id);
      if (notVisiblePadding == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // seven lookups have succeeded.
      return new FragmentCommonPhoneGetMessageBinding((ConstraintLayout) rootView,
          andromedaAuthorizationBtnGetCode, andromedaAuthorizationEtCode,
          andromedaAuthorizationTvError, ivClose, ivTextLogo, notVisiblePadding, textTitle);
    }
    // Reached only through a break; id holds the failed lookup, and getResourceName renders it as
    // package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
