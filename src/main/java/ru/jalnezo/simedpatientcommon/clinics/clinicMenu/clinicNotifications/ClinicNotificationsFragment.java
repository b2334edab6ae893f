/*
 * Takes a clinic id from the fragment arguments, sets up a vertical list with dividers when the
 * view is created, and fills that list on each onResume from the local database. Every stored
 * notification of that clinic is wrapped together with the same clinic record, then the order is
 * reversed before a new adapter is set. The binding exists only between onCreateView and
 * onDestroyView.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.clinicNotifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.jalnezo.simedpatientcommon.adapters.NotificationsDataRVAdapter;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationAppViewModel;
import ru.jalnezo.simedpatientcommon.databinding.FragmentClinicNotificationsBinding;

/**
 * Сохранённые сообщения одной клиники, новые сверху.
 */
public class ClinicNotificationsFragment extends Fragment {
    private static final String ARG_CLINIC_ID = "arg_clinicId";

    private FragmentClinicNotificationsBinding binding;
    private int mClinicId;

    /**
     * The framework recreates the fragment through this constructor, and the id survives because
     * it travels in the arguments bundle.
     */
    public ClinicNotificationsFragment() {
    }

    public static ClinicNotificationsFragment getInstance(int clinicId) {
        ClinicNotificationsFragment fragment = new ClinicNotificationsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, clinicId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, mClinicId stays 0.
            mClinicId = getArguments().getInt(ARG_CLINIC_ID);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentClinicNotificationsBinding.inflate(inflater, container, false);
        binding.notificationsReciclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.notificationsReciclerView.addItemDecoration(
                new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Перечитываем при каждом возврате: сообщение могли прочитать или удалить на другом экране.
        DBHelper db = new DBHelper(requireContext());
        // Read once and shared by all items built in this pass.
        ClinicDataModel clinic = db.ReadClinic(mClinicId);
        List<NotificationAppViewModel> items = new ArrayList<>();
        for (NotificationApp notification : db.ReadNotifications(mClinicId)) {
            NotificationAppViewModel item = new NotificationAppViewModel();
            item.notificationData = notification;
            item.clinicData = clinic;
            items.add(item);
        }
        // Reverses the order returned by the database; for example, A, B, C is shown as C, B, A.
        Collections.reverse(items);
        // A fresh adapter replaces the previous one on every resume.
        binding.notificationsReciclerView.setAdapter(new NotificationsDataRVAdapter(requireContext(), items));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the view is gone; onResume always follows onCreateView,
        // so binding is set whenever it is used there.
        binding = null;
    }
}
