/*
 * Picks and builds the screen for the next step of booking a reception, from the state held in a
 * ReceptionRecordViewModel. Each small static factory creates one step fragment, either with the
 * plain constructor or through newInstance with an id argument. getReceptionFragment checks the
 * model's selections in a fixed order: doctor, then worker, then date and time, then services. It
 * returns the first step still unfilled, or the confirmation screen once all are set. When no
 * doctor is chosen, it falls back to worker selection by branch or to doctor selection for an
 * organization.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.dateTimeSelection.DateTimeSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.DoctorSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.RecordConfirmationFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ServiceSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerSelectionBranchFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerSelectionFragment;

/**
 * Holds no state and every member is static, so the class is used without an instance.
 */
public class ReceptionFragments {
    public static DateTimeSelectionFragment getDateTimeSelectionFragment()
    {
        return new DateTimeSelectionFragment();
    }
    /**
     * The organization id goes to newInstance; getReceptionFragment passes 0 when the model is
     * null or holds no organization id.
     */
    public static DoctorSelectionFragment getDoctorSelectionFragment(int medOrgId)
    {
        return DoctorSelectionFragment.newInstance(medOrgId);
    }
    public static WorkerSelectionFragment getWorkerSelectionFragment()
    {
        return new WorkerSelectionFragment();
    }
    /**
     * Called by getReceptionFragment with the model's branch id, or with 0 when that id is null.
     */
    public static WorkerSelectionBranchFragment getWorkerSelectionBranchFragment(int branchId)
    {
        return WorkerSelectionBranchFragment.newInstance(branchId);
    }
    public static ServiceSelectionFragment getServiceSelectionFragment()
    {
        return new ServiceSelectionFragment();
    }
    public static RecordConfirmationFragment getRecordConfirmationFragment()
    {
        return new RecordConfirmationFragment();
    }
    /**
     * Returns the first unfinished step. A doctor or worker id counts as chosen only when it is
     * above 0. The date step is done only with a non-null date and at least one time cell.
     * Services are done when the list is non-empty or the no-services flag is true. Example:
     * doctor 5, worker 3, a date, one time cell, no services and the flag false gives the service
     * selection fragment; setting the flag to true gives confirmation.
     */
    public static Fragment getReceptionFragment(ReceptionRecordViewModel receptionRecordViewModel)
    {
        // A missing model is handled as a fresh start: doctor selection with organization 0.
        if(receptionRecordViewModel == null )
        {
            return ReceptionFragments.getDoctorSelectionFragment(0);
        }
        //если врач и специалист выбраны то дата время услуги окончательно
        //иначе если больница выбрана то специалисты по услуге
        //иначе просто врачи

        if((receptionRecordViewModel.getDoctorId()) !=null && receptionRecordViewModel.getDoctorId().getValue() != null && receptionRecordViewModel.getDoctorId().getValue()>0)
        {
            //доктор выбран
            //если выбран специалист
            if((receptionRecordViewModel.getWorkerId()) !=null && receptionRecordViewModel.getWorkerId().getValue() != null && receptionRecordViewModel.getWorkerId().getValue()>0)
            {
                //выбран специалист
                if(receptionRecordViewModel.getSelectedReceptionRecordDate().getValue() != null && receptionRecordViewModel.getSelectedReceptionRecordTime().getValue()!=null && receptionRecordViewModel.getSelectedReceptionRecordTime().getValue().size()>0)
                {
                    //такой и день и время: то возвращаем окончательный фрагмент
                    //РАЗДЕЛ УСЛУГИ
                    if((receptionRecordViewModel.getSelectedServices()) !=null && (receptionRecordViewModel.getSelectedServices()).getValue()!=null && (receptionRecordViewModel.getSelectedServices().getValue().size()>0 || receptionRecordViewModel.getNoServicesFlag().getValue()))
                    {
                        //раздел услуги заполнен
                        return getRecordConfirmationFragment();
                    }
                    else
                    {
                        //если часть услуги не выбрана
                        return getServiceSelectionFragment();
                    }
                }
                else
                {
                    //если даты и время не заданы
                    return getDateTimeSelectionFragment();
                }
            }
            else
            {
                //если специалист не выбран
                return getWorkerSelectionFragment();
            }
        }
        else
        {
            //если не выбран доктор то выборщик больниц и доктора
            //если больница уже выбрана
            if(receptionRecordViewModel.getMedorganizationId().getValue() !=null)
            {
                //если услуга выбрана то может ещё не выбран сотрудник...
                if(receptionRecordViewModel.getSelectedServices().getValue() !=null)
                {
                    //подходящие сотрудники
                    if(receptionRecordViewModel.getBranchId().getValue() !=null)
                    {
                        //если филиал задан
                        return getWorkerSelectionBranchFragment(receptionRecordViewModel.getBranchId().getValue());
                    }
                    else
                    {
                        // No branch id is stored, so 0 is sent as the branch.
                        return getWorkerSelectionBranchFragment(0);
                    }
                }
                else
                {
                    //медорганизация выбрана
                    return getDoctorSelectionFragment(receptionRecordViewModel.getMedorganizationId().getValue());
                }
            }
            else
            {
                //если больница не заданная тогда получаем медорганизацию
                return getDoctorSelectionFragment(0);
            }
        }
    }
}
