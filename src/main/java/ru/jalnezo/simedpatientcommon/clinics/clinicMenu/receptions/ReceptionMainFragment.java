/*
 * Loads the patient's reception history for one clinic and saves new records locally. onCreateView
 * builds the presenter and asks it to post to the server URL joined with the history API path. The
 * presenter then calls back LoadingView, and either setRVData or LoadingError, on the UI thread.
 * setRVData merges server records with saved ones by original id and passes each unmatched record
 * to the presenter to save. onAttach requires the hosting activity to implement
 * IFragmentChangingObserver.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.controls.sectionedRV.SectionedRecyclerViewAdapter;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.entities.ReceptionDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.reception.MedorganizationRecordHistoryDataModel;

/**
 * Фрагмент-список отображает сведения о приеме(ах) в медорганизации
 */
public class ReceptionMainFragment extends Fragment implements
        IReceptionMainView, AdapterView.OnItemClickListener {

    private static final String ARG_CLINIC_ID = "clinicId";
    private static final String ARG_BRANCH_ID = "branchId";
    private int mClinicId;
    private int mBranchId;
    private RecyclerView mRecyclerViewRecords;
    private Button mButtonNewRecord;
    private IFragmentChangingObserver mListener;
    private IServiceEvaluationDialogListener mDialogEvaluetionListener;
    private SectionedRecyclerViewAdapter sectionAdapter;

    private ReceptionMainPresenter mPresenter;

    public ReceptionMainFragment() {
    }

    /**
     * Both ids go into the arguments; onCreate reads them back and relies on this bundle being
     * present.
     */
    public static ReceptionMainFragment newInstance(int branchId, int clinicId) {
        ReceptionMainFragment fragment = new ReceptionMainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, clinicId);
        args.putInt(ARG_BRANCH_ID, branchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mClinicId = getArguments().getInt(ARG_CLINIC_ID);
        mBranchId = getArguments().getInt(ARG_BRANCH_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_reception_main, container, false);
        initUI();
        mPresenter = new ReceptionMainPresenter(this);
        // Server base address from DataPathDefault plus the relative API path from string
        // resources.
        String url = DataPathDefault.getServerUrl(getContext())+getContext().getResources().getString
                (R.string.reception_records_history_api);
        // Only the clinic id goes into the request; the branch id is kept for saving records in
        // setRVData.
        mPresenter.getReceptionRecords(url, mClinicId, view.getContext());
        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the activity lacks the interface, rather than at the first use
        // of the listener.
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }
    }


    private View view;

    private void initUI() {
        mRecyclerViewRecords = view.findViewById(R.id.comm_receptionMain_rv_historyRecords);
        mButtonNewRecord = view.findViewById(R.id.comm_receptionMain_btn_newReceptionRecord);
    }

    /**
     * Сверяет полученный список записей с сохраненными пользователем и сохраняет новые записи
     *
     * @param listRecords - список полученных записей на прием
     */
    @Override
    public void setRVData(List<MedorganizationRecordHistoryDataModel> listRecords) {
        List<MedorganizationRecordHistoryDataModel> list = listRecords;
        if (list == null) {
            list = new ArrayList<>();
        }
        // Saved records from the database; null is treated as an empty list.
        List<ReceptionDataModel> mUserRecords = mPresenter.ReadUserRecords(this.view
                .getContext());
        if (mUserRecords == null) {
            mUserRecords = new ArrayList<>();
        }
        //Срвниваем записи из сервера с сохраненными пользователем
        // (а конкретно с сохраненным комментарием и оценкой)
        // Если они не совпадают то записываем их в БД
        for (MedorganizationRecordHistoryDataModel record : list) {
            boolean existsRecord = false;
            for (ReceptionDataModel userRecord : mUserRecords) {
                // Matching is by the server's original record id. Saved records with id 0 are
                // skipped, so a server record with id 0 never matches and is saved again on each
                // load.
                if (record.OriginalRecordId != userRecord.originalId) continue;
                if (userRecord.originalId == 0) continue;
                // Copies the saved comment and rating onto the server record; if several saved
                // records match, the last one wins.
                record.comment = userRecord.comment;
                record.evaluation = userRecord.evaluation;
                existsRecord = true;
            }
            if (existsRecord) continue;
            // Reached only when no saved record matched. For example, server ids 7 and 9 with
            // saved id 7 save only record 9, tagged with this fragment's branch and clinic ids.
            mPresenter.AddRecordNew(this.view.getContext(), record, mBranchId,
                    mClinicId);
        }
    }

    @Override
    public void LoadingView(boolean isStart) {
        ToastMaster.Debug(view.getContext(), "Loading: " + String.valueOf(isStart));
    }

    @Override
    public void LoadingError(String Error) {
        // Shows the error text from the repository, which is either an exception description or
        // "Empty response".
        Toast.makeText(view.getContext(), "Loading Error: " + Error, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
