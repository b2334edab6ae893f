/*
 * Shows a dialog form where a patient picks a feedback category and types a message to open a new
 * problem with a clinic. onCreate reads the clinic and user ids stored by newInstance.
 * onCreateDialog inflates the layout and wires the views in initUI. initData then resolves the
 * clinic and the user and asks a ProblemCreationPresenter to load categories, which come back
 * through setProblemCategoriesView. Pressing send builds a CreateProblemRequestModel from the
 * spinner position and the text and passes it to the presenter. A non-null server reply hides the
 * form, reports the new problem id to the listener and closes the dialog.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.creation;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.IMainActivity;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.adapters.ProblemsSpinnerAdapter;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.CreateProblemRequestModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.CreateProblemResponseModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemCategory;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

//фрагмент отправки обращения
public class ProblemCreationDialogFragment extends DialogFragment implements IProblemCreationView {

    /**
     * Bundle keys for the ids. newInstance writes them and onCreate reads them back.
     */
    private static final String ARG_CLINIC_ID = "clinic_id";
    private static final String ARG_USER_ID = "user_id";

    private LinearLayout mLlControls;
    private TextView mTvMessage;
    private EditText mEtMessage;
    private Button mBtnSend;
    private ProgressBar mPbLoading;
    private Spinner mSpCategories;

    /**
     * Zero means "not given": initData then falls back to the stored clinic id and to the current
     * user.
     */
    private int mClinicId;
    private int mUserId;
    /**
     * Holds the categories in the same order as the spinner, so a spinner position is an index
     * into this array.
     */
    private ProblemCategory[] categories;
    private String userBarcode;
    private UserDataModel user;

    private ProblemCreationPresenter presenter;
    /**
     * May stay null if setListener is never called. In that case the new problem id is not passed
     * on, but the dialog still closes.
     */
    private IProblemDialogCreationCallback listener;

    /**
     * The ids go into the arguments Bundle rather than fields, so the system can restore them when
     * it recreates the fragment.
     */
    public static ProblemCreationDialogFragment newInstance(int clinicId, int userId) {
        ProblemCreationDialogFragment fragment = new ProblemCreationDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, clinicId);
        args.putInt(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // The view is inflated with a null parent because the AlertDialog becomes its container
        // through setView.
        View view = inflater.inflate(getLayoutId(), null);

        // initUI must run first, because initData starts the category load whose result fills
        // mSpCategories.
        initUI(view);
        initData(view);

        builder.setView(view);
        return builder.create();
    }

    public void setListener(IProblemDialogCreationCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids stay 0, which initData treats as a request for the defaults.
        if (getArguments() != null) {
            mClinicId = getArguments().getInt(ARG_CLINIC_ID);
            mUserId = getArguments().getInt(ARG_USER_ID);
        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_problem_creation;
    }

    protected void initUI(View view) {
        mEtMessage = view.findViewById(R.id.et_message);
        mBtnSend = view.findViewById(R.id.btn_send);
        mPbLoading = view.findViewById(R.id.pb_loading);
        mSpCategories = view.findViewById(R.id.sp_categories);
        mPbLoading.setVisibility(View.GONE);
        mTvMessage = view.findViewById(R.id.tv_message);
        mLlControls = view.findViewById(R.id.ll_controls);
        mBtnSend.setOnClickListener(onBtnClickListener);
        mLlControls.setVisibility(View.VISIBLE);
        mTvMessage.setVisibility(View.GONE);
    }

    protected void initData(View view) {
        // Example: newInstance(0, 0) ends up with the clinic from clinicIdLoadFromXml and the
        // current user.
        if (mClinicId == 0) mClinicId = DataPathDefault.clinicIdLoadFromXml(view.getContext());
        if (mUserId == 0)
            user = UserDataManager.getInstance(getContext()).getCurrentUser();
        else
            user = UserDataManager.getInstance(getContext()).getLocalUser(mUserId);
        // An id that matches no local user also falls back to the current user.
        if (user == null)
            user = UserDataManager.getInstance(getContext()).getCurrentUser();
        // mUserId is overwritten with the resolved PatientId. The barcode lookup at send time
        // therefore uses a real patient id even when 0 was passed.
        mUserId = user.PatientId;

        presenter = new ProblemCreationPresenter(view.getContext(), this);
        // The category request is asynchronous. Until setProblemCategoriesView fills categories,
        // pressing send only shows a toast.
        presenter.updatePromlemCategoriesView(mClinicId);
    }

    /**
     * Builds the request when clicked. A null model, meaning no categories are available, sends
     * nothing.
     */
    View.OnClickListener onBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CreateProblemRequestModel model = getCreateProblemRequestModel();
            if (model != null) presenter.sendProblem(model);
        }
    };

    @Override
    public void onSuccessfulMessageSending(CreateProblemResponseModel model) {
        // A null reply leaves the form visible and the dialog open.
        if (model == null)
            return;
        mLlControls.setVisibility(View.GONE);
        mTvMessage.setVisibility(View.VISIBLE);
        mEtMessage.setText("");

        // The listener is called and the dialog closed only when the host activity implements
        // IMainActivity. Other hosts keep the dialog open, showing the confirmation text.
        if (getActivity() != null && getActivity() instanceof IMainActivity) {
            if (listener != null) listener.onProblemCreated(model.problemId);
            getDialog().cancel();
        }
    }

    @Override
    public void setProblemCategoriesView(ProblemCategory[] categories) {
        // A null array is replaced by an empty one, so the adapter always gets an array and the
        // send check treats the load as having no categories.
        this.categories = categories;
        if (categories == null)
            this.categories = new ProblemCategory[0];
        ProblemsSpinnerAdapter adapter = new ProblemsSpinnerAdapter(this,
                R.layout.simple_custom_spinner_item,
                this.categories);
        adapter.setDropDownViewResource(R.layout.simple_custom_spinner_item);
        mSpCategories.setAdapter(adapter);

    }

    @Override
    public void showLoading() {
        mPbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mPbLoading.setVisibility(View.GONE);
    }

    private CreateProblemRequestModel getCreateProblemRequestModel() {
        // Reads the spinner position and the typed text at the moment of the click.
        return getCreateProblemRequestModel(mSpCategories.getSelectedItemPosition(),
                mEtMessage.getText().toString());
    }

    public CreateProblemRequestModel getCreateProblemRequestModel(int categorySelectedItemPosition, String message) {
        // An empty array covers both a failed load and a clinic with no categories. The user sees
        // the same toast in both cases.
        if (categories == null || categories.length == 0) {
            Toast.makeText(getContext(), "Невозможно выбрать категорию. Проверьте подключение к интернету", Toast.LENGTH_LONG).show();
            return null;
        }

        // The barcode is looked up for this clinic and the patient id resolved in initData.
        String userBarcode = UserDataManager.getInstance(getContext()).getBarcodeObserver(mClinicId, mUserId);

        CreateProblemRequestModel model = new CreateProblemRequestModel();
        model.barcode = userBarcode;
        // The spinner position indexes categories directly, which works because the adapter was
        // built from this same array.
        model.categoryId = categories[categorySelectedItemPosition].id;
        model.medorgId = mClinicId;
        model.message = message;
        // The phone number comes from the user resolved in initData, not from the form.
        model.phone = user.Phone;
        return model;
    }

    /**
     * Implemented by whoever opens the dialog. It receives problemId from the server reply after a
     * successful send.
     */
    public interface IProblemDialogCreationCallback {
        void onProblemCreated(long id);
    }
}
