/*
 * Binds the service evaluation layout: a LinearLayout root holding a comment input and a rating
 * bar. Both inflate overloads use R.layout.fragment_service_evaluation and call bind. bind looks
 * the two children up by id and either returns a binding with both set or throws a
 * NullPointerException naming the missing id.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentServiceEvaluationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Bound from R.id.comm_dialog_service_evaluetion_et_comment. The field name mirrors that id,
     * so renaming the id means renaming the field and its lookup together.
     */
    @NonNull
    public final EditText commDialogServiceEvaluetionEtComment;

    @NonNull
    public final RatingBar commDialogServiceEvaluetionRbRating;

    /**
     * Private, and called only from bind once both views have been found.
     */
    private FragmentServiceEvaluationBinding(@NonNull LinearLayout rootView,
            @NonNull EditText commDialogServiceEvaluetionEtComment,
            @NonNull RatingBar commDialogServiceEvaluetionRbRating) {
        this.rootView = rootView;
        this.commDialogServiceEvaluetionEtComment = commDialogServiceEvaluetionEtComment;
        this.commDialogServiceEvaluetionRbRating = commDialogServiceEvaluetionRbRating;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentServiceEvaluationBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root is left detached and gets no parent-built layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentServiceEvaluationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params. Attaching is done explicitly below, so the
        // result is always the inflated root.
        View root = inflater.inflate(R.layout.fragment_service_evaluation, parent, false);
        // attachToParent true requires a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentServiceEvaluationBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The comment input is checked first. If both views are missing, its id is the one
            // reported.
            id = R.id.comm_dialog_service_evaluetion_et_comment;
            EditText commDialogServiceEvaluetionEtComment = ViewBindings.findChildViewById(rootView, id);
            if (commDialogServiceEvaluetionEtComment == null) {
                break missingId;
            }

            id = R.id.comm_dialog_service_evaluetion_rb_rating;
            RatingBar commDialogServiceEvaluetionRbRating = ViewBindings.findChildViewById(rootView, id);
            if (commDialogServiceEvaluetionRbRating == null) {
                break missingId;
            }

            return new FragmentServiceEvaluationBinding((LinearLayout) rootView, commDialogServiceEvaluetionEtComment,
                    commDialogServiceEvaluetionRbRating);
        }
        // For example, with the rating bar absent, id still equals
        // R.id.comm_dialog_service_evaluetion_rb_rating, and its resource name is appended to the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
