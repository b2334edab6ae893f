/*
 * Shows a full-screen form where a patient picks a feedback category and writes a message to open
 * a new problem with a clinic. It supplies BaseFragment's layout, view setup and data setup hooks,
 * and it implements the same view interface as the dialog version. initData picks the clinic and
 * starts the category load through ProblemCreationPresenter. Unlike the dialog, it resolves the
 * user only when send is pressed, in the four-argument getCreateProblemRequestModel. When the user
 * or the categories are missing it returns null without any message. On a non-null reply the form
 * switches to the confirmation text.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.creation;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.IMainActivity;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.adapters.ProblemsSpinnerAdapter;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.CreateProblemRequestModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.CreateProblemResponseModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemCategory;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

//фрагмент отправки обращения
public class ProblemCreationFragment extends BaseFragment implements IProblemCreationView {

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
     * Zero means "not given". Send-time code then falls back to the stored clinic and the current
     * user, and the fields themselves stay 0 for the user.
     */
    private int mClinicId;
    private int mUserId;
    /**
     * Holds the categories in the same order as the spinner, so the selected position indexes this
     * array.
     */
    private ProblemCategory[] categories;
    private String userBarcode;
    private UserDataModel user;

    private ProblemCreationPresenter presenter;

    /**
     * The ids go into the arguments Bundle so they survive the system recreating the fragment.
     */
    public static ProblemCreationFragment newInstance(int clinicId, int userId) {
        ProblemCreationFragment fragment = new ProblemCreationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, clinicId);
        args.putInt(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mClinicId = getArguments().getInt(ARG_CLINIC_ID);
            mUserId = getArguments().getInt(ARG_USER_ID);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_problem_creation;
    }

    @Override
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

    @Override
    protected void initData(View view) {
        // Only the clinic is resolved here, because the category request needs it. The user is
        // left for send time.
        if (mClinicId == 0) mClinicId = DataPathDefault.clinicIdLoadFromXml(view.getContext());
        presenter = new ProblemCreationPresenter(view.getContext(), this);
        // The load is asynchronous. Until setProblemCategoriesView runs, categories is null and
        // send builds no request.
        presenter.updatePromlemCategoriesView(mClinicId);
    }

    /**
     * Builds the request when clicked. A null model sends nothing and shows no feedback.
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
        // The response is not read. The form switches to the confirmation text, and an
        // IMainActivity host returns to its main fragment.
        // Без ответа (обращение не принято сервером) форма остаётся, как в ProblemCreationDialogFragment.
        if (model == null)
            return;
        mLlControls.setVisibility(View.GONE);
        mTvMessage.setVisibility(View.VISIBLE);
        mEtMessage.setText("");

        if (getActivity() != null && getActivity() instanceof IMainActivity)
            ((IMainActivity) getActivity()).goToMainFragment();
    }

    @Override
    public void setProblemCategoriesView(ProblemCategory[] categories) {
        // A null array is replaced by an empty one, so the adapter always gets an array and send
        // sees "no categories".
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
        // Passes the stored ids, which may still be 0. The overload resolves those defaults
        // itself.
        return getCreateProblemRequestModel(mUserId,
                mClinicId,
                mSpCategories.getSelectedItemPosition(),
                mEtMessage.getText().toString());
    }

    /**
     * Resolves the defaults for the given arguments on every call, without changing mUserId or
     * mClinicId. It returns null when no user can be found or no categories are loaded.
     */
    public CreateProblemRequestModel getCreateProblemRequestModel(int userId,
                                                                  int clinicId,
                                                                  int categorySelectedItemPosition,
                                                                  String message) {
        UserDataModel executiveUser;
        // Works on a local copy, so a fallback clinic id is never written back to mClinicId.
        int executiveClinicId = clinicId;
        // Example: userId 0 uses the current user, while userId 7 uses local user 7. Unlike the
        // dialog, a missing user is not replaced by the current one.
        if (userId == 0)
            executiveUser = UserDataManager.getInstance(getContext()).getCurrentUser();
        else
            executiveUser = UserDataManager.getInstance(getContext()).getLocalUser(userId);
        if (executiveUser == null) {
            return null;
        }
        // категории ещё не загружены или не получены
        if (categories == null || categories.length == 0) {
            return null;
        }

        // Example: clinicId 0 becomes the id from clinicIdLoadFromXml, and that value is used for
        // both the barcode and medorgId.
        if (executiveClinicId == 0)
            executiveClinicId = DataPathDefault.clinicIdLoadFromXml(getContext());

        // Uses the resolved user's PatientId, not the userId argument, which may have been 0.
        String userBarcode = UserDataManager.getInstance(getContext()).getBarcodeObserver(executiveClinicId, executiveUser.PatientId);

        CreateProblemRequestModel model = new CreateProblemRequestModel();
        model.barcode = userBarcode;
        // The position indexes categories directly, which matches because the spinner adapter was
        // built from this array.
        model.categoryId = categories[categorySelectedItemPosition].id;
        model.medorgId = executiveClinicId;
        model.message = message;
        model.phone = executiveUser.Phone;
        return model;
    }
}
