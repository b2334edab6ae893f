/*
 * Shows the patient's problems for one clinic from the activity-scoped ProblemsViewModel, with a
 * button to create a problem and a tap on a row to open its messages. initUI finds the views that
 * initData then uses, so initData must run after it. initData resolves the clinic, subscribes to
 * the view model and, if a patient is found, starts loading categories and problems. The inner
 * adapter turns category ids into names from the loaded categories. Navigation goes through the
 * host activity as IFragmentChangingObserver and is skipped if the host is not one.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.ProblemsViewModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.creation.ProblemCreationDialogFragment;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.messages.ProblemMessagesFragment;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemCategory;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemInfo;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.UserInformationRequestModel;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

/**
 * Мои обращения: список обращений пациента, новое обращение, переход к переписке.
 */
public class ProblemsFragment extends BaseFragment {

    /**
     * Argument keys; a missing key reads as 0, the default that newInstance documents.
     */
    private static final String ARG_CLINIC_ID = "clinic_id";
    private static final String ARG_USER_ID = "user_id";

    /**
     * Stays 0 until initData replaces it with the clinic from settings.
     */
    private int mClinicId;
    private int mUserId;

    private ProgressBar mPbLoading;
    private TextView mTvEmpty;
    private RecyclerView mRvProblems;
    private ProblemsViewModel vm;
    /**
     * Created with the fragment, not with its view, so it outlives view recreation and is attached
     * to each new RecyclerView.
     */
    private final ProblemsAdapter adapter = new ProblemsAdapter();

    /**
     * @param clinicId 0 - клиника из настроек приложения
     * @param userId   0 - текущий пациент
     */
    public static ProblemsFragment newInstance(int clinicId, int userId) {
        ProblemsFragment fragment = new ProblemsFragment();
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
        return R.layout.fragment_problems;
    }

    @Override
    protected void initUI(View view) {
        mPbLoading = view.findViewById(R.id.pb_loading);
        mTvEmpty = view.findViewById(R.id.tv_empty);
        mRvProblems = view.findViewById(R.id.rv_problems);
        mRvProblems.setAdapter(adapter);
        Button btnNew = view.findViewById(R.id.btn_new_problem);
        btnNew.setOnClickListener(v -> showProblemCreation());
    }

    @Override
    protected void initData(View view) {
        // 0 means the clinic stored in the app settings. The resolved id is kept and later used
        // for the barcode lookup, the creation dialog and the messages screen.
        if (mClinicId == 0)
            mClinicId = DataPathDefault.clinicIdLoadFromXml(view.getContext());
        // Scoped to the activity, so the list outlives this fragment's view and other screens of
        // the activity can refresh it.
        vm = new ViewModelProvider(requireActivity()).get(ProblemsViewModel.class);
        vm.getLoading().observe(getViewLifecycleOwner(), isLoading ->
                mPbLoading.setVisibility(Boolean.TRUE.equals(isLoading) ? View.VISIBLE : View.GONE));
        // Categories and problems arrive separately; each setter rebinds every row, so category
        // names fill in whichever of the two arrives second.
        vm.getCategories().observe(getViewLifecycleOwner(), adapter::setCategories);
        vm.getProblems().observe(getViewLifecycleOwner(), problems -> {
            adapter.setProblems(problems);
            // The empty text shows for a null list as well as an empty one.
            mTvEmpty.setVisibility(problems == null || problems.isEmpty() ? View.VISIBLE : View.GONE);
        });
        // Ошибка, сохранённая до создания этого представления, уже была показана.
        Object staleException = vm.getLastException().getValue();
        // The old value is captured before observe because LiveData redelivers its current value
        // to a new observer; the reference comparison skips only that exact object.
        vm.getLastException().observe(getViewLifecycleOwner(), ex -> {
            if (ex != null && ex != staleException)
                ToastMaster.Message(view.getContext(), "Не удалось загрузить обращения. Проверьте подключение к интернету");
        });

        // With no patient at all, the empty state is shown and no request is sent.
        UserInformationRequestModel user = getUserInformationRequestModel();
        if (user == null) {
            mTvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        // Both requests are sent on every run of initData.
        vm.updateCategories(view.getContext(), mClinicId);
        vm.updateProblems(view.getContext(), user);
    }

    /**
     * Пациент по id из аргументов, иначе текущий; null, если пациентов нет.
     */
    private UserInformationRequestModel getUserInformationRequestModel() {
        // Example: mUserId 12 with no local patient 12 falls back to the current patient; mUserId
        // 0 skips the lookup.
        UserDataManager manager = UserDataManager.getInstance(requireContext());
        UserDataModel user = mUserId == 0 ? null : manager.getLocalUser(mUserId);
        if (user == null)
            user = manager.getCurrentUser();
        if (user == null)
            return null;
        UserInformationRequestModel model = new UserInformationRequestModel();
        // The barcode depends on the clinic, so this must run after mClinicId has been resolved in
        // initData.
        model.barcode = manager.getBarcodeObserver(mClinicId, user.PatientId);
        model.medorgId = mClinicId;
        model.phone = user.Phone;
        return model;
    }

    private void showProblemCreation() {
        // Without a host that can show dialogs, the button does nothing.
        if (!(getActivity() instanceof IFragmentChangingObserver))
            return;
        ProblemCreationDialogFragment dialog = ProblemCreationDialogFragment.newInstance(mClinicId, mUserId);
        // После создания обращения список обновляется и открывается переписка по нему.
        dialog.setListener(problemId -> {
            // The callback may arrive after the fragment has detached. A null getContext() then
            // skips the refresh, but openProblem still runs and checks the activity itself.
            if (vm != null && getContext() != null)
                vm.updateProblemsWithAlreadySelectedUser(getContext());
            openProblem(problemId);
        });
        ((IFragmentChangingObserver) getActivity()).ShowDialog(dialog, "ProblemCreationDialogFragment");
    }

    private void openProblem(long problemId) {
        if (getActivity() instanceof IFragmentChangingObserver)
            ((IFragmentChangingObserver) getActivity()).ChangeFragment(
                    ProblemMessagesFragment.newInstance(mClinicId, problemId), "ProblemMessagesFragment", true);
    }

    /**
     * Inner rather than static, so rows can call openProblem on the fragment.
     */
    private class ProblemsAdapter extends RecyclerView.Adapter<ProblemsAdapter.Holder> {
        private List<ProblemInfo> problems = new ArrayList<>();
        private ProblemCategory[] categories = new ProblemCategory[0];

        void setProblems(List<ProblemInfo> problems) {
            // The list is kept by reference, so it is the same object the view model posted.
            this.problems = problems == null ? new ArrayList<>() : problems;
            notifyDataSetChanged();
        }

        void setCategories(ProblemCategory[] categories) {
            this.categories = categories == null ? new ProblemCategory[0] : categories;
            notifyDataSetChanged();
        }

        /**
         * Linear search; an unknown id, or categories not yet loaded, gives an empty name.
         */
        private String categoryName(int categoryId) {
            for (ProblemCategory category : categories) {
                if (category.id == categoryId)
                    return category.name;
            }
            return "";
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_problem, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            ProblemInfo problem = problems.get(position);
            holder.category.setText(categoryName(problem.categoryId));
            // A problem without a state shows an empty status.
            holder.state.setText(problem.state == null ? "" : problem.state.stateName);
            holder.message.setText(problem.message);
            // Opens the problem bound to this row at bind time.
            holder.itemView.setOnClickListener(v -> openProblem(problem.problemId));
        }

        @Override
        public int getItemCount() {
            return problems.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView category;
            final TextView state;
            final TextView message;

            Holder(View view) {
                super(view);
                category = view.findViewById(R.id.tv_problem_category);
                state = view.findViewById(R.id.tv_problem_state);
                message = view.findViewById(R.id.tv_problem_message);
            }
        }
    }
}
