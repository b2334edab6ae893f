/*
 * Binds the reception record description layout's thirty-one child views to public fields. These
 * are five buttons, a message EditText, six LinearLayouts, one FrameLayout and one
 * ConstraintLayout, a progress bar, a rating bar, a RecyclerView and fourteen text views. The
 * inflate methods build R.layout.fragment_reception_main's sibling layout
 * R.layout.fragment_reception_record_description and pass its root to bind. bind resolves each id
 * in turn before the private constructor stores every reference. The first id it cannot resolve
 * ends the process with a NullPointerException naming that id. The fields are assigned once and
 * not changed afterwards.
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
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

/**
 * Holds no logic beyond lookup: every field refers to a view inside the tree returned by getRoot.
 */
public final class FragmentReceptionRecordDescriptionBinding implements ViewBinding {
  /**
   * The layout's top view, cast to FrameLayout by bind, so the layout root must be of that type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as LinearLayout, not Button. If the view with id btn were a Button, bind would fail with
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout btn;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final Button btnActionPay;

  @NonNull
  public final Button btnCances;

  @NonNull
  public final Button btnLoading;

  @NonNull
  public final Button btnSendMessage;

  @NonNull
  public final ConstraintLayout clReceptionRecordFragment;

  @NonNull
  public final EditText etMessage;

  @NonNull
  public final LinearLayout ll2;

  /**
   * Typed as FrameLayout, so bind requires the view with id ll3 to be a FrameLayout or a subclass
   * of one.
   */
  @NonNull
  public final FrameLayout ll3;

  @NonNull
  public final LinearLayout llDocuments;

  @NonNull
  public final LinearLayout llHistory;

  @NonNull
  public final LinearLayout llPrice;

  @NonNull
  public final ProgressBar pb;

  @NonNull
  public final RatingBar ratingBar;

  /**
   * Only located here; no adapter or layout manager is set, so the code using the binding must
   * supply them before items can show.
   */
  @NonNull
  public final RecyclerView rvServices;

  @NonNull
  public final TextView tvDatetime;

  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final TextView tvDoctor;

  @NonNull
  public final TextView tvEvaluation;

  @NonNull
  public final TextView tvInfoAppNot;

  @NonNull
  public final TextView tvInfoAppNot2;

  @NonNull
  public final TextView tvMedorgName;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvPaymentOrder;

  @NonNull
  public final TextView tvPaymentStatus;

  @NonNull
  public final TextView tvRub;

  @NonNull
  public final TextView tvServices;

  @NonNull
  public final TextView tvTotalPrice;

  @NonNull
  public final TextView tvTotalPriceName;

  @NonNull
  public final TextView tvWorker;

  private FragmentReceptionRecordDescriptionBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout btn, @NonNull Button btnAction, @NonNull Button btnActionPay,
      @NonNull Button btnCances, @NonNull Button btnLoading, @NonNull Button btnSendMessage,
      @NonNull ConstraintLayout clReceptionRecordFragment, @NonNull EditText etMessage,
      @NonNull LinearLayout ll2, @NonNull FrameLayout ll3, @NonNull LinearLayout llDocuments,
      @NonNull LinearLayout llHistory, @NonNull LinearLayout llPrice, @NonNull ProgressBar pb,
      @NonNull RatingBar ratingBar, @NonNull RecyclerView rvServices, @NonNull TextView tvDatetime,
      @NonNull TextView tvDiscount, @NonNull TextView tvDoctor, @NonNull TextView tvEvaluation,
      @NonNull TextView tvInfoAppNot, @NonNull TextView tvInfoAppNot2,
      @NonNull TextView tvMedorgName, @NonNull TextView tvMessage,
      @NonNull TextView tvPaymentOrder, @NonNull TextView tvPaymentStatus, @NonNull TextView tvRub,
      @NonNull TextView tvServices, @NonNull TextView tvTotalPrice,
      @NonNull TextView tvTotalPriceName, @NonNull TextView tvWorker) {
    // Several parameters share a type, such as the fourteen TextViews, so a swapped argument would
    // still compile. bind's argument order must match this parameter list exactly.
    this.rootView = rootView;
    this.btn = btn;
    this.btnAction = btnAction;
    this.btnActionPay = btnActionPay;
    this.btnCances = btnCances;
    this.btnLoading = btnLoading;
    this.btnSendMessage = btnSendMessage;
    this.clReceptionRecordFragment = clReceptionRecordFragment;
    this.etMessage = etMessage;
    this.ll2 = ll2;
    this.ll3 = ll3;
    this.llDocuments = llDocuments;
    this.llHistory = llHistory;
    this.llPrice = llPrice;
    this.pb = pb;
    this.ratingBar = ratingBar;
    this.rvServices = rvServices;
    this.tvDatetime = tvDatetime;
    this.tvDiscount = tvDiscount;
    this.tvDoctor = tvDoctor;
    this.tvEvaluation = tvEvaluation;
    this.tvInfoAppNot = tvInfoAppNot;
    this.tvInfoAppNot2 = tvInfoAppNot2;
    this.tvMedorgName = tvMedorgName;
    this.tvMessage = tvMessage;
    this.tvPaymentOrder = tvPaymentOrder;
    this.tvPaymentStatus = tvPaymentStatus;
    this.tvRub = tvRub;
    this.tvServices = tvServices;
    this.tvTotalPrice = tvTotalPrice;
    this.tvTotalPriceName = tvTotalPriceName;
    this.tvWorker = tvWorker;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout that bind received, so the binding adds no wrapper view.
    return rootView;
  }

  @NonNull
  public static FragmentReceptionRecordDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is left detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReceptionRecordDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout root rather than the parent, which bind
    // requires. parent still provides layout params when given.
    View root = inflater.inflate(R.layout.fragment_reception_record_description, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here, since addView is called directly on
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReceptionRecordDescriptionBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // Lookups begin with btn and run in field order. If several views are absent, only the first
      // in this order is named in the exception.
      id = R.id.btn;
      LinearLayout btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.btn_action;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btn_action_pay;
      Button btnActionPay = ViewBindings.findChildViewById(rootView, id);
      if (btnActionPay == null) {
        break missingId;
      }

      id = R.id.btn_cances;
      Button btnCances = ViewBindings.findChildViewById(rootView, id);
      if (btnCances == null) {
        break missingId;
      }

      id = R.id.btn_loading;
      Button btnLoading = ViewBindings.findChildViewById(rootView, id);
      if (btnLoading == null) {
        break missingId;
      }

      id = R.id.btn_sendMessage;
      Button btnSendMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnSendMessage == null) {
        break missingId;
      }

      id = R.id.cl_reception_record_fragment;
      ConstraintLayout clReceptionRecordFragment = ViewBindings.findChildViewById(rootView, id);
      if (clReceptionRecordFragment == null) {
        break missingId;
      }

      id = R.id.et_message;
      EditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.ll2;
      LinearLayout ll2 = ViewBindings.findChildViewById(rootView, id);
      if (ll2 == null) {
        break missingId;
      }

      // The generic lookup is typed by this assignment, so a view with id ll3 of another class
      // throws ClassCastException here, not the missing-view error.
      id = R.id.ll3;
      FrameLayout ll3 = ViewBindings.findChildViewById(rootView, id);
      if (ll3 == null) {
        break missingId;
      }

      id = R.id.ll_documents;
      LinearLayout llDocuments = ViewBindings.findChildViewById(rootView, id);
      if (llDocuments == null) {
        break missingId;
      }

      id = R.id.ll_history;
      LinearLayout llHistory = ViewBindings.findChildViewById(rootView, id);
      if (llHistory == null) {
        break missingId;
      }

      id = R.id.ll_price;
      LinearLayout llPrice = ViewBindings.findChildViewById(rootView, id);
      if (llPrice == null) {
        break missingId;
      }

      id = R.id.pb;
      ProgressBar pb = ViewBindings.findChildViewById(rootView, id);
      if (pb == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.rv_services;
      RecyclerView rvServices = ViewBindings.findChildViewById(rootView, id);
      if (rvServices == null) {
        break missingId;
      }

      id = R.id.tv_datetime;
      TextView tvDatetime = ViewBindings.findChildViewById(rootView, id);
      if (tvDatetime == null) {
        break missingId;
      }

      id = R.id.tv_discount;
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.tv_doctor;
      TextView tvDoctor = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctor == null) {
        break missingId;
      }

      id = R.id.tv_evaluation;
      TextView tvEvaluation = ViewBindings.findChildViewById(rootView, id);
      if (tvEvaluation == null) {
        break missingId;
      }

      id = R.id.tv_info_app_not;
      TextView tvInfoAppNot = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoAppNot == null) {
        break missingId;
      }

      id = R.id.tv_info_app_not2;
      TextView tvInfoAppNot2 = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoAppNot2 == null) {
        break missingId;
      }

      id = R.id.tv_medorg_name;
      TextView tvMedorgName = ViewBindings.findChildViewById(rootView, id);
      if (tvMedorgName == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_payment_order;
      TextView tvPaymentOrder = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentOrder == null) {
        break missingId;
      }

      id = R.id.tv_payment_status;
      TextView tvPaymentStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentStatus == null) {
        break missingId;
      }

      id = R.id.tv_rub;
      TextView tvRub = ViewBindings.findChildViewById(rootView, id);
      if (tvRub == null) {
        break missingId;
      }

      id = R.id.tv_services;
      TextView tvServices = ViewBindings.findChildViewById(rootView, id);
      if (tvServices == null) {
        break missingId;
      }

      id = R.id.tv_total_price;
      TextView tvTotalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalPrice == null) {
        break missingId;
      }

      id = R.id.tv_total_price_name;
      TextView tvTotalPriceName = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalPriceName == null) {
        break missingId;
      }

      id = R.id.tv_worker;
      TextView tvWorker = ViewBindings.findChildViewById(rootView, id);
      if (tvWorker == null) {
        break missingId;
      }

      // Reached only after all thirty-one lookups succeed. The FrameLayout cast is a final
      // requirement on the type of the layout root itself.
      return new FragmentReceptionRecordDescriptionBinding((FrameLayout) rootView, btn, btnAction,
          btnActionPay, btnCances, btnLoading, btnSendMessage, clReceptionRecordFragment,
          etMessage, ll2, ll3, llDocuments, llHistory, llPrice, pb, ratingBar, rvServices,
          tvDatetime, tvDiscount, tvDoctor, tvEvaluation, tvInfoAppNot, tvInfoAppNot2, tvMedorgName,
          tvMessage, tvPaymentOrder, tvPaymentStatus, tvRub, tvServices, tvTotalPrice,
          tvTotalPriceName, tvWorker);
    }
    // id holds the id of the failed lookup. For example, if tv_rub is the first absent view, id
    // equals R.id.tv_rub and the resolved name ends in id/tv_rub.
    String missingId = rootView.getResources().getResourceName(id);
    // A mismatch between this class and the layout thus shows up at bind time, with the missing
    // view's resource name in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
