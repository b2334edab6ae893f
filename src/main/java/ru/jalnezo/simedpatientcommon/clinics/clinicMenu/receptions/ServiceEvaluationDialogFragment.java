/*
 * Dialog for rating a reception visit and leaving a comment. The caller sets the record and the
 * listener before showing it. onCreateDialog inflates the form and fills it from the record if one
 * is set. Save passes the rating, comment text and record to the listener, while Cancel only
 * closes the dialog.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.ReceptionDataModel;

/**
 * Диалоговое окно для оценивания посещения записи на прием
 */
public class ServiceEvaluationDialogFragment extends DialogFragment {
    private TextView mTvMedorg;
    private TextView mTvDatetime;
    private TextView mTvDoctor;
    private TextView mTvWorker;
    private EditText mEtComment;
    /** Оценка записи на прием */
    private RatingBar mRbRating;
    private IEvaluationNoticeDialogListener mListener;
    private View view;

    /**
     * Полученная запись на прием от сервера и сохраненная пользователем в БД
     */
    ReceptionDataModel mRecord;

    public ServiceEvaluationDialogFragment() {

    }

    /**
     * Must be set before the user taps Save, because the Save handler calls it without a null
     * check.
     */
    public void setListener(IEvaluationNoticeDialogListener listener) {
        this.mListener = listener;
    }

    /**
     * Read in initUI during onCreateDialog, so it must be set before the dialog is shown for the
     * form to be prefilled.
     */
    public void setRecord(ReceptionDataModel mRecord) {
        this.mRecord = mRecord;
    }

    private void initUI() {
        mRbRating = (RatingBar) view.findViewById
                (R.id.comm_dialog_service_evaluetion_rb_rating);
        mEtComment = (EditText) view.findViewById
                (R.id.comm_dialog_service_evaluetion_et_comment);
        // With no record the form starts empty, and Save passes null as the record.
        if(mRecord !=null) {
            mRbRating.setRating(mRecord.evaluation);
            mEtComment.setText(mRecord.comment);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

// Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because AlertDialog supplies its own container through
        // setView.
        view = inflater.inflate(R.layout.fragment_service_evaluation, null);
        initUI();
// Inflate and set the layout for the dialog
        builder.setView(view)
// Add action buttons
                .setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The rating is the RatingBar value as a float, e.g. 3.5 when half steps
                        // are allowed; the comment is the raw text.
                        mListener.onDialogPositiveClick(ServiceEvaluationDialogFragment.this,
                                mRbRating.getRating(), mEtComment.getText()
                                        .toString(), mRecord);
                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancels the dialog rather than dismissing it, so any cancel listener on
                        // the dialog fires; onDialogNegativeClick is not called here.
                        ServiceEvaluationDialogFragment.this.getDialog().cancel();
                    }
                });

        return builder.create();
    }

// The calling class is responsible for implementing this interface
    public interface IEvaluationNoticeDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog, float rating,
                                          String comment, ReceptionDataModel record);
        public void onDialogNegativeClick(DialogFragment dialog);
    }
}
