/*
 * Checks how ReceptionFragments chooses the booking's next step from what ReceptionRecordViewModel
 * holds. One ViewModel is filled one choice at a time, and each step is asserted by the class of
 * the fragment returned, or by its arguments. Clearing a choice later sends the chain back to that
 * choice's step.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.dateTimeSelection.DateTimeSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.DoctorSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.RecordConfirmationFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ServiceSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerSelectionBranchFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader;
import ru.jalnezo.simedpatientcommon.controls.dateTimeRecordView.DateTimeRecordView;
import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel;

/** The booking chain's next step, chosen from what the booking holds. */
@RunWith(RobolectricTestRunner.class)
public class ReceptionFragmentsTest {

    /**
     * Only the fragment's class matters for most checks, so the helper drops the instance.
     */
    private static Class<?> next(ReceptionRecordViewModel vm) {
        return ReceptionFragments.getReceptionFragment(vm).getClass();
    }

    @Test
    public void eachStateLeadsToItsStep() {
        // With no ViewModel at all the chain starts at doctor selection.
        assertEquals(DoctorSelectionFragment.class, next(null));

        ReceptionRecordViewModel vm = new ReceptionRecordViewModel();
        // a fresh booking (no doctor): the specialist-and-branch step of the preset path, any branch
        assertEquals(WorkerSelectionBranchFragment.class, next(vm));
        vm.setBranchId(2);
        // The chosen branch reaches the fragment as its "branch_id" argument.
        assertEquals(2, ReceptionFragments.getReceptionFragment(vm).getArguments().getInt("branch_id"));

        vm.setDoctorId(1);
        // Once a doctor is set, the step becomes worker selection.
        assertEquals(WorkerSelectionFragment.class, next(vm));

        WorkersHTTPLoader.WORKER worker = new WorkersHTTPLoader.WORKER();
        worker.id = 7;
        vm.setSelectedWorker(worker);
        assertEquals(DateTimeSelectionFragment.class, next(vm));
        vm.setSelectedReceptionDate("2026-12-18");
        // A date alone does not finish the step: a time list is needed too.
        assertEquals("a date without a time", DateTimeSelectionFragment.class, next(vm));

        DateTimeRecordView.DateTimeReceptionRecordCell cell = new DateTimeRecordView.DateTimeReceptionRecordCell();
        cell.date = "2026-12-18";
        cell.time_start = "09:30";
        cell.time_end = "10:00";
        cell.free = true;
        vm.setSelectedTimeList(Collections.singletonList(cell));
        assertEquals(ServiceSelectionFragment.class, next(vm));

        // The no-services flag skips service selection and goes straight to confirmation.
        vm.setNoServicesFlag(true);
        assertEquals("later, without services", RecordConfirmationFragment.class, next(vm));
        vm.setNoServicesFlag(false);
        ServiceModel service = new ServiceModel();
        service.id = 1;
        vm.setSelectedServices(new ArrayList<>(Collections.singletonList(service)));
        // With the flag cleared, chosen services also lead to confirmation.
        assertEquals(RecordConfirmationFragment.class, next(vm));

        // back from a step clears its choice: the chain returns to it
        vm.setSelectedWorker(null);
        // The later choices are still set, yet a cleared worker sends the chain back to that step.
        assertEquals(WorkerSelectionFragment.class, next(vm));
        vm.setDoctorId(-1);
        // A doctor id of -1 counts as no doctor and returns to the first step of the preset path.
        assertTrue(ReceptionFragments.getReceptionFragment(vm) instanceof WorkerSelectionBranchFragment);
    }
}
