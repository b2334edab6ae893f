/*
 * Gives typed access to the views of the record confirmation layout so callers do not search for
 * each one themselves. Either inflate overload builds the tree from
 * R.layout.fragment_record_confirmation and hands it to bind, which looks up twenty-six child
 * views by id and passes them with the root to the private constructor. Code that already holds an
 * inflated root can call bind directly. An instance exists only after every lookup succeeds, so
 * each field is non-null. A missing view ends in a NullPointerException that names the first
 * absent id.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

/**
 * Every field is final and set once in the constructor, so the references never change after bind
 * returns. Keeping a binding alive also keeps the whole inflated view tree reachable.
 */
public final class FragmentRecordConfirmationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnClinicPay;

    @NonNull
    public final Button btnConfirmation;

    @NonNull
    public final Button btnPay;

    @NonNull
    public final Button btnPrepaidPay;

    @NonNull
    public final ConstraintLayout clContent;

    @NonNull
    public final LinearLayout line1;

    @NonNull
    public final LinearLayout llPrice;

    @NonNull
    public final FragmentContainerView mapFragmentContainer;

    @NonNull
    public final ProgressBar pbLoading;

    @NonNull
    public final ProgressBar pbRequest;

    /**
     * textView14 to textView18 take their names from the ids R.id.textView14 to R.id.textView18.
     * Each field mirrors the id it is bound from.
     */
    @NonNull
    public final TextView textView14;

    @NonNull
    public final TextView textView15;

    @NonNull
    public final TextView textView16;

    @NonNull
    public final TextView textView17;

    @NonNull
    public final TextView textView18;

    @NonNull
    public final TextView tvBack;

    @NonNull
    public final TextView tvClinic;

    @NonNull
    public final TextView tvDate;

    @NonNull
    public final TextView tvDoctor;

    @NonNull
    public final TextView tvMessage;

    @NonNull
    public final TextView tvOnlyPrepaid;

    @NonNull
    public final TextView tvRecordWithoutTime;

    @NonNull
    public final TextView tvService;

    @NonNull
    public final TextView tvTitle;

    /**
     * Bound from R.id.tv_total_ptice. If either the field or the id is renamed, the lookup in bind
     * and the constructor call must change with it.
     */
    @NonNull
    public final TextView tvTotalPtice;

    @NonNull
    public final TextView tvWorker;

    /**
     * Only bind calls this, and only after all of its null checks pass. Most parameters share the
     * type TextView, so swapping two arguments at the call site would still compile but store the
     * wrong views in the fields.
     */
    private FragmentRecordConfirmationBinding(@NonNull LinearLayout rootView, @NonNull Button btnClinicPay,
            @NonNull Button btnConfirmation, @NonNull Button btnPay, @NonNull Button btnPrepaidPay,
            @NonNull ConstraintLayout clContent, @NonNull LinearLayout line1, @NonNull LinearLayout llPrice,
            @NonNull FragmentContainerView mapFragmentContainer, @NonNull ProgressBar pbLoading,
            @NonNull ProgressBar pbRequest, @NonNull TextView textView14, @NonNull TextView textView15,
            @NonNull TextView textView16, @NonNull TextView textView17, @NonNull TextView textView18,
            @NonNull TextView tvBack, @NonNull TextView tvClinic, @NonNull TextView tvDate, @NonNull TextView tvDoctor,
            @NonNull TextView tvMessage, @NonNull TextView tvOnlyPrepaid, @NonNull TextView tvRecordWithoutTime,
            @NonNull TextView tvService, @NonNull TextView tvTitle, @NonNull TextView tvTotalPtice,
            @NonNull TextView tvWorker) {
        this.rootView = rootView;
        this.btnClinicPay = btnClinicPay;
        this.btnConfirmation = btnConfirmation;
        this.btnPay = btnPay;
        this.btnPrepaidPay = btnPrepaidPay;
        this.clContent = clContent;
        this.line1 = line1;
        this.llPrice = llPrice;
        this.mapFragmentContainer = mapFragmentContainer;
        this.pbLoading = pbLoading;
        this.pbRequest = pbRequest;
        this.textView14 = textView14;
        this.textView15 = textView15;
        this.textView16 = textView16;
        this.textView17 = textView17;
        this.textView18 = textView18;
        this.tvBack = tvBack;
        this.tvClinic = tvClinic;
        this.tvDate = tvDate;
        this.tvDoctor = tvDoctor;
        this.tvMessage = tvMessage;
        this.tvOnlyPrepaid = tvOnlyPrepaid;
        this.tvRecordWithoutTime = tvRecordWithoutTime;
        this.tvService = tvService;
        this.tvTitle = tvTitle;
        this.tvTotalPtice = tvTotalPtice;
        this.tvWorker = tvWorker;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the stored root as a LinearLayout rather than a plain View, so callers need no
        // cast.
        return rootView;
    }

    @NonNull
    public static FragmentRecordConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false. The root gets no layout params from a parent and is left
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRecordConfirmationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent goes to the inflater so it can build layout params from the root's layout
        // attributes, but attachment is always false. The returned view is therefore the inflated
        // root itself, never the parent. Attaching, when wanted, happens in the next step.
        View root = inflater.inflate(R.layout.fragment_record_confirmation, parent, false);
        // With attachToParent true, parent must be non-null, because addView is called on it
        // directly and a null parent throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRecordConfirmationBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so it still holds the id of the failed lookup after a
        // break.
        int id;
        // Any failed lookup breaks out of this block, skips the return and falls through to the
        // throw below. The block never ends normally because it finishes with a return.
        missingId: {
            id = R.id.btn_clinic_pay;
            // findChildViewById searches the tree below rootView and yields null when no view has
            // the id. A view that has the id but is not a Button fails this assignment with a
            // ClassCastException.
            Button btnClinicPay = ViewBindings.findChildViewById(rootView, id);
            if (btnClinicPay == null) {
                break missingId;
            }

            id = R.id.btn_confirmation;
            Button btnConfirmation = ViewBindings.findChildViewById(rootView, id);
            if (btnConfirmation == null) {
                break missingId;
            }

            id = R.id.btn_pay;
            Button btnPay = ViewBindings.findChildViewById(rootView, id);
            if (btnPay == null) {
                break missingId;
            }

            id = R.id.btn_prepaid_pay;
            Button btnPrepaidPay = ViewBindings.findChildViewById(rootView, id);
            if (btnPrepaidPay == null) {
                break missingId;
            }

            id = R.id.cl_content;
            ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
            if (clContent == null) {
                break missingId;
            }

            id = R.id.line1;
            LinearLayout line1 = ViewBindings.findChildViewById(rootView, id);
            if (line1 == null) {
                break missingId;
            }

            id = R.id.ll_price;
            LinearLayout llPrice = ViewBindings.findChildViewById(rootView, id);
            if (llPrice == null) {
                break missingId;
            }

            // Only the container view is bound here. This class puts nothing inside it.
            id = R.id.map_fragment_container;
            FragmentContainerView mapFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (mapFragmentContainer == null) {
                break missingId;
            }

            id = R.id.pb_loading;
            ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
            if (pbLoading == null) {
                break missingId;
            }

            id = R.id.pb_request;
            ProgressBar pbRequest = ViewBindings.findChildViewById(rootView, id);
            if (pbRequest == null) {
                break missingId;
            }

            id = R.id.textView14;
            TextView textView14 = ViewBindings.findChildViewById(rootView, id);
            if (textView14 == null) {
                break missingId;
            }

            id = R.id.textView15;
            TextView textView15 = ViewBindings.findChildViewById(rootView, id);
            if (textView15 == null) {
                break missingId;
            }

            id = R.id.textView16;
            TextView textView16 = ViewBindings.findChildViewById(rootView, id);
            if (textView16 == null) {
                break missingId;
            }

            id = R.id.textView17;
            TextView textView17 = ViewBindings.findChildViewById(rootView, id);
            if (textView17 == null) {
                break missingId;
            }

            id = R.id.textView18;
            TextView textView18 = ViewBindings.findChildViewById(rootView, id);
            if (textView18 == null) {
                break missingId;
            }

            id = R.id.tv_back;
            TextView tvBack = ViewBindings.findChildViewById(rootView, id);
            if (tvBack == null) {
                break missingId;
            }

            id = R.id.tv_clinic;
            TextView tvClinic = ViewBindings.findChildViewById(rootView, id);
            if (tvClinic == null) {
                break missingId;
            }

            id = R.id.tv_date;
            TextView tvDate = ViewBindings.findChildViewById(rootView, id);
            if (tvDate == null) {
                break missingId;
            }

            id = R.id.tv_doctor;
            TextView tvDoctor = ViewBindings.findChildViewById(rootView, id);
            if (tvDoctor == null) {
                break missingId;
            }

            id = R.id.tv_message;
            TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            id = R.id.tv_only_prepaid;
            TextView tvOnlyPrepaid = ViewBindings.findChildViewById(rootView, id);
            if (tvOnlyPrepaid == null) {
                break missingId;
            }

            id = R.id.tv_record_without_time;
            TextView tvRecordWithoutTime = ViewBindings.findChildViewById(rootView, id);
            if (tvRecordWithoutTime == null) {
                break missingId;
            }

            id = R.id.tv_service;
            TextView tvService = ViewBindings.findChildViewById(rootView, id);
            if (tvService == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tv_total_ptice;
            TextView tvTotalPtice = ViewBindings.findChildViewById(rootView, id);
            if (tvTotalPtice == null) {
                break missingId;
            }

            id = R.id.tv_worker;
            TextView tvWorker = ViewBindings.findChildViewById(rootView, id);
            if (tvWorker == null) {
                break missingId;
            }

            // Reached only when all twenty-six lookups succeeded. The arguments follow the
            // constructor's parameter order, and the cast fails with a ClassCastException if the
            // root is not a LinearLayout.
            return new FragmentRecordConfirmationBinding((LinearLayout) rootView, btnClinicPay, btnConfirmation,
                    btnPay, btnPrepaidPay, clContent, line1, llPrice, mapFragmentContainer, pbLoading, pbRequest,
                    textView14, textView15, textView16, textView17, textView18, tvBack, tvClinic, tvDate, tvDoctor,
                    tvMessage, tvOnlyPrepaid, tvRecordWithoutTime, tvService, tvTitle, tvTotalPtice, tvWorker);
        }
        // Turns the integer id into its resource name for the message. For example, if the layout
        // lacked tv_date but held every view checked before it, id still equals R.id.tv_date, and
        // the message ends with a name of the form package:id/tv_date. Only the first missing id
        // in lookup order is reported.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here, instead of returning null, keeps the @NonNull contract of bind.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
