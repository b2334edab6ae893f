/*
 * Shows notifications for the clinic id passed in arguments as a list in a RecyclerView. onCreate
 * reads that id. onCreateView binds the list view and then subscribes to a NotificationViewModel
 * held at activity scope, which gets the clinic id and a reload request. Each emitted list
 * rebuilds the adapter, while an edited-notification event replaces a single row. onResume asks
 * the model to refresh the selected notification, so the model must exist before that call.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.messages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.adapters.NotificationsDataRVAdapter;
import ru.jalnezo.simedpatientcommon.core.ILoadingView;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationAppViewModel;
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationViewModel;

/**
 * Фрагмент-список отображающий сведения в виде медицинских сообщений медорганизации
 */
public class ClinicMessagesFragment extends Fragment implements ILoadingView {

    private NotificationViewModel viewModel;
    private int mClinicId;
    private View view;
    private RecyclerView mRcyclerView;
    private static final String ARG_CLINIC_ID = "arg_clinicId";
    private boolean isAllClinics;
    private NotificationsDataRVAdapter adapter;

    public ClinicMessagesFragment() {
    }

    /**
     * Stores the clinic id in the arguments bundle so it survives re-creation of the fragment; a
     * fragment built with the no-arg constructor has no arguments and keeps mClinicId at 0.
     */
    public static ClinicMessagesFragment getInstance(int clinicId) {
        ClinicMessagesFragment fragment = new ClinicMessagesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_CLINIC_ID, clinicId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default before arguments are read; only a non-empty arguments bundle turns it off and
        // sets mClinicId.
        isAllClinics = true;
        if (getArguments() != null && !getArguments().isEmpty()) {
            mClinicId = getArguments().getInt(ARG_CLINIC_ID);
            isAllClinics = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_clinic_messages, container, false);
        initUI();
        initObservers();
        return view;
    }

    private void initObservers() {
        FragmentActivity parent = getActivity();
        if (parent != null) {
            // Scoped to the activity rather than this fragment, so the same model instance and its
            // data are shared with other fragments of that activity.
            viewModel = new ViewModelProvider(parent).get(NotificationViewModel.class);
            viewModel.setClinicId(mClinicId);
            // Список сообщений этой клиники (или всех) из локальной базы.
            viewModel.UpdateData(parent);
        }

        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are registered again on the next onCreateView.
        viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading)
                    showLoading();
                else
                    hideLoading();
            }
        });

        viewModel.getnotifications().observe(getViewLifecycleOwner(),new Observer<List<NotificationAppViewModel>>
                () {
            @Override
            public void onChanged(List<NotificationAppViewModel> records) {
                setNotifications(records);
            }
        });
        viewModel.getEditedNotification().observe(getViewLifecycleOwner(),new Observer<NotificationViewModel.KeyValue>() {
            @Override
            public void onChanged(NotificationViewModel.KeyValue values) {
                if (values != null) {
                    // The key holds the row index and is cast to int; the value is the replacement
                    // notification.
                    ClinicMessagesFragment.this.updateNotificationAtPosition(((int) values.key),
                            (NotificationAppViewModel) values.value);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers resuming with no view model yet, so the refresh below has a model to call.
        if (viewModel == null)
            initObservers();
        viewModel.UpdateAtSelectedNotificationIndex(getContext());
    }

    private void initUI() {
        mRcyclerView = (RecyclerView) view.findViewById(R.id.comm_clinicMessages_reciclerView);
    }

    public void setNotifications(List<NotificationAppViewModel> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        // Как в NotificationsFragment: новые сверху; сортируется сам список модели, поэтому индекс
        // выбранного сообщения (editedNotification) указывает на ту же строку.
        Collections.sort(data);
        // A new adapter is built for each emitted list; updateNotificationAtPosition works on
        // whichever adapter was set last.
        adapter = new NotificationsDataRVAdapter(view.getContext(), data);
        mRcyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        // Only the first call adds the divider; without this check every reload would stack one
        // more divider.
        if (mRcyclerView.getItemDecorationCount() == 0)
            mRcyclerView.addItemDecoration(dividerItemDecoration);
    }

    public void updateNotificationAtPosition(int position, NotificationAppViewModel record) {
        // Как в NotificationsFragment: строка списка заменяется обновлённым сообщением.
        if (adapter != null && adapter.getItemCount() > position) {
            adapter.editItem(position, record);
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }
}
