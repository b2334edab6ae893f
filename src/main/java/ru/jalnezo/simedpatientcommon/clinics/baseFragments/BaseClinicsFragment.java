/*
 * Base for fragments that list clinic branches in a RecyclerView. Subclasses supply the adapter
 * through getRVAdapter, handle clicks in onRVItemClick and assign recyclerView and mPresenter. The
 * hosting activity must implement IFragmentChangingObserver. It is held from onAttach to onDetach
 * and is used to open a next fragment once SelectUserFragment lets the user go on.
 */
package ru.jalnezo.simedpatientcommon.clinics.baseFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.clinics.ClinicsPresenter;
import ru.jalnezo.simedpatientcommon.clinics.IBaseClinicsView;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;
import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel;
import ru.jalnezo.simedpatientcommon.profile.newProfile.NextFragment;
import ru.jalnezo.simedpatientcommon.profile.newProfile.SelectUserFragment;

public abstract class BaseClinicsFragment extends BaseFragment implements AdapterView.OnItemClickListener, IBaseClinicsView.ICommonClinicsView {
    /**
     * Used both as the back-stack tag in ChangeFragment and as the dialog tag in showPreFragment.
     */
    protected String TAG = "ClinicsFragment";
    protected IFragmentChangingObserver mListener;
    protected RecyclerView recyclerView;
    protected ClinicsPresenter mPresenter;

    public BaseClinicsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing until a subclass assigns mPresenter.
     */
    public void UpdateRVData(){
        if (mPresenter != null) {
            mPresenter.updateRVData();
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here makes a host without the interface break at attach time instead of at the
        // first navigation.
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops a detached fragment from holding the activity; any later
        // navigation callback would find mListener null.
        this.mListener = null;
    }

    public abstract RecyclerView.Adapter getRVAdapter(List<BranchDataModel> data);

    // показываем предварительный фрагмент
    // перед переходом к следующему фрагменту
    protected void showPreFragment(final Fragment nextFragment) {
        // стартовое окно, в котором мы выбираем пациента
        SelectUserFragment dlg = new SelectUserFragment();

        // Navigation waits for the dialog's startNextFragment callback instead of happening right
        // away.
        dlg.setNextFragment(new NextFragment() {
            @Override
            public void startNextFragment() {
                mListener.ChangeFragment(nextFragment, TAG, true);
            }
        });
        // getActivity must be non-null here, so this may only be called while the fragment is
        // attached.
        dlg.show(getActivity().getSupportFragmentManager(), TAG);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onRVItemClick(parent, view, position, id);
    }

    /**
     * Выбор филиала
     */

    public abstract void onRVItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void setRVData(List<BranchDataModel> branches) {
        // A null list is turned into an empty one, so an adapter is always built. recyclerView
        // must already be assigned by the subclass.
        if (branches == null) {
            branches = new ArrayList<>();
        }
        RecyclerView.Adapter adapter = getRVAdapter(branches);
        recyclerView.setAdapter(adapter);
    }
}
