/*
 * Lists clinic branches filtered by two criteria: a group chosen with the group buttons and a town
 * chosen in the spinner. The fragment keeps both current filters in `mGroup` and `mTown` and
 * passes both to the presenter on every change, so changing one keeps the other. `initUI` creates
 * the presenter before registering the listeners that call it, loads the list with the default
 * filters, then asks for the town list. Clicking a row resolves the branch by position and
 * replaces the screen with that branch's clinic menu.
 */
package ru.jalnezo.simedpatientcommon.clinics;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.adapters.ClinicDataRVAdapter;
import ru.jalnezo.simedpatientcommon.clinics.baseFragments.BaseClinicsFragment;
import ru.jalnezo.simedpatientcommon.controls.GroupButtonView;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel;

/**
 * Класс представляет фрагмент со списком филиалов клиник
 */

public class ClinicsFragment
        extends BaseClinicsFragment
        implements IBaseClinicsView.ICommonClinicsView {
    //main block
    protected String mSelectedTown = "";
    protected String mGroup = "ALL";
    protected String mTown = ClinicsPresenter.ALL_TOWNS;
    //end block

    public static ClinicsFragment newInstance(){
        return new ClinicsFragment();
    }

    //region IBaseClinicsView

    @Override
    public void setTowns(List<String> towns){
        // Makes sure `ALL_TOWNS` is at index 0: an empty list becomes [`ALL_TOWNS`], ["A","B"]
        // becomes [`ALL_TOWNS`,"A","B"], and a list already starting with it is left as is. The
        // caller's list is changed in place, so it must accept `add`.
        if(towns.size() == 0 || !towns.get(0).equals(ClinicsPresenter.ALL_TOWNS)) {
            towns.add(0, ClinicsPresenter.ALL_TOWNS);
        }
        ArrayAdapter<String> a = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, towns);
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(a);
        // Selects the "all towns" entry; the spinner's item-selected listener may then reload the
        // list for that entry.
        spinner.setSelection(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_clinics;
    }

    @Override
    protected void initData(View view){

    }

    @Override
    public void initUI(View view) {
        //Находим список и устанавливаем разделитель
        recyclerView = view.findViewById(R.id.clinics_rv_list);

        //инициализируем presenter
        mPresenter = new ClinicsPresenter(this,this.getContext());

        //разделить элементы RV
        LinearLayoutManager RVLayoutManager = new LinearLayoutManager(getActivity());

        // The divider takes its orientation from a `LinearLayoutManager`, whose default
        // orientation is vertical.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                RVLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        //Event - on select spinner item
        spinner = view.findViewById(R.id.clinics_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The town is resolved by the presenter from the position, so the presenter's town
                // order must match the spinner's, including `ALL_TOWNS` at position 0.
                mTown = mPresenter.getTownAt(position);
                mPresenter.updateRVData(mGroup,mTown);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {        }
        });

        //Load data for the selected group and town, then fill the spinner
        mPresenter.updateRVData(mGroup,mTown);
        // The first load above uses the field defaults "ALL" and `ALL_TOWNS` before any town list
        // exists.
        mPresenter.UpdateSpinner();

        //inicialyz gbv
        this.groupButtons = view.findViewById(R.id.clinics_gbv);
        this.groupButtons.setOnGroupBtnClickListener(new GroupButtonView.OnGroupBtnClickListener() {
            @Override
            public void groupBtnClick(String group) {
                // The group is stored so that a later town selection reuses it.
                mGroup = group;
                mPresenter.updateRVData(mGroup,mTown);
            }
        });
    }

    @Override
    public RecyclerView.Adapter getRVAdapter(List<BranchDataModel> branchDataModelList) {
        ClinicDataRVAdapter clinicDataRVAdapter = new ClinicDataRVAdapter(getContext(), branchDataModelList);
        // The fragment itself handles row clicks through `onRVItemClick`.
        clinicDataRVAdapter.setOnItemClickListener(this);
        return clinicDataRVAdapter;
    }

    @Override
    public void onRVItemClick(AdapterView<?> parent, View view, int position, long id) {
        BranchDataModel b = mPresenter.getBranchAt(position);
        // If no branch exists at the position, both ids stay 0 and the clinic menu is still opened
        // with them.
        int branchId = 0,medorgId = 0;
        if(b != null){
            branchId = b.branchId;
            medorgId = b.medorgId;
        }
        Log.i(TAG, "Выбран филиал " + branchId);
        Fragment f = ApplicationDataManager.CommonApplicationFragments.GetClinicMenuFragment(medorgId,branchId);
        mListener.ChangeFragment(f,TAG,true);
    }

    //endregion

    //region View

    protected Spinner spinner;
    private GroupButtonView groupButtons;

    //endregion
}
