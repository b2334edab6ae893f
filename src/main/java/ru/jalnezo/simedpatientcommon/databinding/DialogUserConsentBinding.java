/*
 * Holds typed references to eight views under the LinearLayout root of the dialog_user_consent
 * layout: two buttons, a progress bar, three text views, a WebView and a nested LinearLayout.
 * inflate builds the view tree and hands it to bind. bind looks up each child by id in a fixed
 * order and returns a binding only when all eight are found. Every public field can therefore be
 * used without a null check.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class DialogUserConsentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final LinearLayout fl1;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvOriginalInClinic;

  @NonNull
  public final TextView tvSberPoliticLink;

  @NonNull
  public final TextView tvSberPoliticMessage;

  @NonNull
  public final WebView wvBrowser;

  /**
   * Private, so instances come only from bind, which has already checked every argument.
   */
  private DialogUserConsentBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnOk, @NonNull LinearLayout fl1, @NonNull ProgressBar pbLoading,
      @NonNull TextView tvOriginalInClinic, @NonNull TextView tvSberPoliticLink,
      @NonNull TextView tvSberPoliticMessage, @NonNull WebView wvBrowser) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.fl1 = fl1;
    this.pbLoading = pbLoading;
    this.tvOriginalInClinic = tvOriginalInClinic;
    this.tvSberPoliticLink = tvSberPoliticLink;
    this.tvSberPoliticMessage = tvSberPoliticMessage;
    this.wvBrowser = wvBrowser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used for layout parameters even when attachToParent is false; when it is true,
   * parent must not be null.
   */
  @NonNull
  public static DialogUserConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_user_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserConsentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookups run in field order and stop at the first miss, and id is reassigned before each
    // one, so the exception names exactly the view that failed. If btn_cancel is found but btn_ok
    // is not, the break leaves id equal to R.id.btn_ok and the message ends with that resource
    // name.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.fl1;
      LinearLayout fl1 = ViewBindings.findChildViewById(rootView, id);
      if (fl1 == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tv_original_in_clinic;
      TextView tvOriginalInClinic = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalInClinic == null) {
        break missingId;
      }

      id = R.id.tv_sberPolitic_link;
      TextView tvSberPoliticLink = ViewBindings.findChildViewById(rootView, id);
      if (tvSberPoliticLink == null) {
        break missingId;
      }

      id = R.id.tv_sberPolitic_message;
      TextView tvSberPoliticMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSberPoliticMessage == null) {
        break missingId;
      }

      // wvBrowser comes last, so it is reported only when all seven earlier views were found.
      id = R.id.wv_browser;
      WebView wvBrowser = ViewBindings.findChildViewById(rootView, id);
      if (wvBrowser == null) {
        break missingId;
      }

      // The children are already typed by the generic lookup, which throws ClassCastException at
      // assignment if the view with an id has another class; only the root still needs a cast.
      return new DialogUserConsentBinding((LinearLayout) rootView, btnCancel, btnOk, fl1, pbLoading,
          tvOriginalInClinic, tvSberPoliticLink, tvSberPoliticMessage, wvBrowser);
    }
    // Reached only through a break, never after a successful return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
