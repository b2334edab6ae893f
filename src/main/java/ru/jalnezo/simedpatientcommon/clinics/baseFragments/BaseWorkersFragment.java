/*
 * Keeps the clinic, branch and doctor ids that subclasses use, filled in onCreate from arguments
 * or settings, and the host navigation listener, held from onAttach until onDetach. Android calls
 * onAttach before onCreate, so both are set before a subclass view is built. Subclasses supply the
 * list adapter and the handlers for the start and end of loading.
 */
package ru.jalnezo.simedpatientcommon.clinics.baseFragments;

import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersViewModel;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;

/**
 * База экранов списка сотрудников. Аргументы "mClinicId", "mBranchId", "mDoctorId"; без них —
 * клиника и филиал из настроек, специальность не выбрана (-1). Активность должна реализовать
 * IFragmentChangingObserver.
 */
public abstract class BaseWorkersFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    protected int mClinicId;
    protected int mBranchId;
    protected int mDoctorId = -1;
    /**
     * Not assigned in this class, so it stays null until a subclass sets it.
     */
    protected WorkersViewModel vm;
    protected IFragmentChangingObserver mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The settings default is evaluated on every call, so settings are read even when the
            // key is present in the arguments.
            mClinicId = args.getInt("mClinicId", DataPathDefault.clinicIdLoadFromXml(requireContext()));
            mBranchId = args.getInt("mBranchId", DataPathDefault.branchIdLoadFromXml(requireContext()));
            mDoctorId = args.getInt("mDoctorId", -1);
        } else {
            mClinicId = DataPathDefault.clinicIdLoadFromXml(requireContext());
            mBranchId = DataPathDefault.branchIdLoadFromXml(requireContext());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            // Failing here reports a wrong host at attach time instead of at the first fragment
            // change.
            throw new RuntimeException(context + " must implement IFragmentChangingObserver");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach mListener is null, so calls through it work only while the fragment is
        // attached.
        mListener = null;
    }

    /** Адаптер списка для данных сотрудников. */
    protected abstract RecyclerView.Adapter getAdapter(List<WorkerDataModel> workers);

    /** Загрузка началась: показать индикатор. */
    public abstract void onStartLoading();

    /** Загрузка закончилась; непустое сообщение показывается пользователю. */
    public abstract void onStopLoading(String messageToUser);
}
