/*
 * Keeps the state of one reception booking as LiveData holders that the booking screens observe
 * and that ReceptionFragments reads to choose the next step. init creates fresh holders and sets
 * defaults: doctor, worker and branch ids -1, organization id 0, both flags false and an empty
 * time list. The constructor, setPredefinedValues and startWithMedorgId all call init, so the last
 * two reset every earlier choice and must come before other setters. Getters create a missing
 * holder on demand, and the two list getters also replace a null list with an empty one. Setters
 * that take a selected object also update the matching id.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.BranchReceptionRecordModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader;
import ru.jalnezo.simedpatientcommon.controls.dateTimeRecordView.DateTimeRecordView;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel;

public class ReceptionRecordViewModel extends ViewModel {
    /**
     * Branch list for the booking, written through setBranches.
     */
    private MutableLiveData<List<BranchReceptionRecordModel>> branches;
    /**
     * -1 means no doctor; ReceptionFragments treats only values above 0 as a chosen doctor.
     */
    private MutableLiveData<Integer> doctorId;
    /**
     * Set directly by setBranchId or from the branch object by setSelectedBranch; -1 when no
     * branch is chosen.
     */
    private MutableLiveData<Integer> branchId;
    /**
     * Kept in step with selectedWorker by setSelectedWorker, and -1 when no worker is chosen.
     */
    private MutableLiveData<Integer> workerId;
    /**
     * Gets no default in init, so its value stays null until setRecordWithoutTime is called.
     */
    private MutableLiveData<Boolean> recordWithoutTime;
    /**
     * When true, the services step counts as done even with an empty service list.
     */
    private MutableLiveData<Boolean> noServicesFlag;
    /**
     * Chooses the reception kind returned by getReceptionKind.
     */
    private MutableLiveData<Boolean> remoteFlag;
    private MutableLiveData<String> internetReceptionRecordID;
    private MutableLiveData<DoctorModel> selectedDoctor;
    private MutableLiveData<BranchReceptionRecordModel> selectedBranch;
    private MutableLiveData<WorkersHTTPLoader.WORKER> selectedWorker;
    private MutableLiveData<List<ServiceModel>> selectedServices;
    /**
     * Time cells picked for the booking date; the date step is finished only when this list is
     * non-empty.
     */
    private MutableLiveData<List<DateTimeRecordView.DateTimeReceptionRecordCell>> selectedReceptionTimeList;
    /**
     * Defaults to 0 in init and is overwritten by setMedorganizationId or startWithMedorgId.
     */
    private MutableLiveData<Integer> medorganizationId;
    private MutableLiveData<String> selectedReceptionDate;

    public ReceptionRecordViewModel()
    {

        init();
    }


    public PredefinedValues getPredefinedValues() {
        return predefinedValues;
    }

    /**
     * Null after every init; only setPredefinedValues stores a non-null value, and it does so
     * after its own reset.
     */
    private PredefinedValues predefinedValues = null;
    /**
     * Plain holder for values given up front to a booking; both id lists start empty and non-null.
     */
    public static class PredefinedValues
    {
        public int branchId;
        public int doctorId;
        public int workerId;
        public int promotionId;
        public int medorgId;
        public int reception_kind;
        public int messageId;
        public List<Integer> workerDoctors = new ArrayList<>();
        public List<Integer> services = new ArrayList<>();

    }
    /**
     * Replaces every holder with a new one rather than clearing values, so observers attached to
     * the old holders get no further updates.
     */
    public void init() {
        branches = new MutableLiveData<>();
        doctorId = new MutableLiveData<>();
        branchId = new MutableLiveData<>();
        workerId = new MutableLiveData<>();
        recordWithoutTime = new MutableLiveData<>();
        noServicesFlag= new MutableLiveData<>();
        noServicesFlag.setValue(false);

        remoteFlag= new MutableLiveData<>();
        remoteFlag.setValue(false);

        internetReceptionRecordID = new MutableLiveData<>();
        selectedDoctor= new MutableLiveData<>();
        selectedBranch= new MutableLiveData<>();
        selectedWorker= new MutableLiveData<>();
        selectedServices= new MutableLiveData<>();
        selectedReceptionTimeList= new MutableLiveData<>();
        selectedReceptionTimeList.setValue(new ArrayList<>());
        selectedReceptionDate = new MutableLiveData<>();
        medorganizationId = new MutableLiveData<>();
        medorganizationId.setValue(0);
        branchId.setValue(-1);
        doctorId.setValue(-1);
        workerId.setValue(-1);
        predefinedValues = null;
    }
    public LiveData<Integer> getMedorganizationId() {
        if(medorganizationId==null) {
            medorganizationId = new MutableLiveData<>();
        }
        return medorganizationId;
    }
    public LiveData<String> getSelectedReceptionRecordDate() {
        if(selectedReceptionDate==null) {
            selectedReceptionDate = new MutableLiveData<>();
        }
        return selectedReceptionDate;
    }
    public LiveData<String> getInternetReceptionRecordId() {
        if(internetReceptionRecordID==null) {
            internetReceptionRecordID = new MutableLiveData<>();
        }
        return internetReceptionRecordID;
    }
    public LiveData<List<DateTimeRecordView.DateTimeReceptionRecordCell>> getSelectedReceptionRecordTime() {
        if(selectedReceptionTimeList==null) {
            selectedReceptionTimeList = new MutableLiveData<>();
        }
        // The value is never left null, so callers can call size on it directly.
        if(selectedReceptionTimeList.getValue()==null) {
            selectedReceptionTimeList.setValue(new ArrayList<>());
        }
        return selectedReceptionTimeList;
    }
    public LiveData<List<ServiceModel>> getSelectedServices() {
        if(selectedServices==null) {
            selectedServices = new MutableLiveData<>();
        }
        // An unset or null service list is replaced with an empty one, so getValue here never
        // returns null.
        if(selectedServices.getValue()==null) {
            selectedServices.setValue(new ArrayList<>());
        }
        return selectedServices;
    }
    public LiveData<Integer> getBranchId() {
        if(branchId==null) {
            branchId = new MutableLiveData<>();
        }
        // Logs the current branch id, or the text null, on every call.
        String branch = branchId.getValue()==null?"null": String.valueOf(branchId.getValue());
        Log.i("ReceptionRecordViewMod", "branchId"+branch);
        return branchId;
    }
    public LiveData<Integer> getDoctorId() {
        if(doctorId==null) {
            doctorId = new MutableLiveData<>();
        }
        return doctorId;
    }
    public LiveData<Integer> getWorkerId() {
        if(workerId==null) {
            workerId = new MutableLiveData<>();
        }
        return workerId;
    }
    public LiveData<WorkersHTTPLoader.WORKER> getSelectedWorker() {
        if(selectedWorker==null){
            selectedWorker = new MutableLiveData<>();
        }
        return selectedWorker;
    }
    public LiveData<BranchReceptionRecordModel> getSelectedBranch() {
        if(selectedBranch==null){
            selectedBranch = new MutableLiveData<>();
        }
        return selectedBranch;
    }
    public LiveData<DoctorModel> getSelectedDoctor() {
        if(this.selectedDoctor==null){
            selectedDoctor = new MutableLiveData<>();
        }
        return selectedDoctor;
    }
    public MutableLiveData<Boolean> getRecordWithoutTime() {
        if(recordWithoutTime==null){
            recordWithoutTime = new MutableLiveData<>();
        }
        return recordWithoutTime;
    }

    public void setMedorganizationId(int medorganizationId) {
        if (this.medorganizationId == null) {
            this.medorganizationId = new MutableLiveData<>();
        }
        this.medorganizationId.setValue(medorganizationId);
    }

    public void setPredefinedValues(PredefinedValues predefinedValues) {
        this.init();
        this.predefinedValues = predefinedValues;
    }

    public void setBranchId(int branch_id) {
        if (this.branchId == null) {
            this.branchId = new MutableLiveData<>();
        }
        this.branchId.setValue(branch_id);
    }

    /**
     * Writes the branch id before the branch object, so observers of the branch already see the
     * matching id; null clears the id to -1. Nothing is stored when the branch holder is missing.
     */
    public void setSelectedBranch(BranchReceptionRecordModel selectedBranch) {
        if(this.selectedBranch!=null) {
            if(selectedBranch==null){
                this.branchId.setValue(-1);
            }
            else {
                this.branchId.setValue(selectedBranch.id);
            }
            this.selectedBranch.setValue(selectedBranch);
        }
    }

    public void setInternetReceptinRecordId(String internetReceptionRecordId) {
        this.internetReceptionRecordID.setValue(internetReceptionRecordId);
    }
    public void setSelectedDoctor(DoctorModel doctor) {
        if(this.selectedDoctor!=null) {
            this.selectedDoctor.setValue(doctor);
        }
    }

    public void setDoctorId(int doctor_id) {
        if (this.doctorId == null) {
            this.doctorId = new MutableLiveData<>();
        }
        this.doctorId.setValue(doctor_id);
    }

    /**
     * Stores the worker first and then its id, or -1 when the worker is null.
     */
    public void setSelectedWorker(WorkersHTTPLoader.WORKER selectedWorker) {
        if(selectedWorker!=null) {
            this.selectedWorker.setValue(selectedWorker);
            if(this.workerId!=null) {
                this.workerId.setValue(selectedWorker.id);
            }
        }
        else {
            this.selectedWorker.setValue(null);
            if(this.workerId!=null) {
                this.workerId.setValue(-1);
            }
        }
    }

    public void setBranches(List<BranchReceptionRecordModel> branches) {
        if(this.branches!=null){
            this.branches.setValue(branches);
        }
    }
    public void setSelectedReceptionDate(String date) {
        if(this.selectedReceptionDate!=null) {
            this.selectedReceptionDate.setValue(date);
        }
    }
    /**
     * Null is stored as given, but getSelectedReceptionRecordTime turns it into an empty list on
     * its next call.
     */
    public void setSelectedTimeList(List<DateTimeRecordView.DateTimeReceptionRecordCell> timeList) {
        if(this.selectedReceptionTimeList!=null) {
            this.selectedReceptionTimeList.setValue(timeList);
        }
    }
    public void setSelectedServices(List<ServiceModel> selectedServices) {
        if(this.selectedServices!=null) {
            this.selectedServices.setValue(selectedServices);
        }
    }
    public void setNoServicesFlag(boolean flag) {
        this.noServicesFlag.setValue(flag);
    }
    public LiveData<Boolean> getNoServicesFlag() {
        if(noServicesFlag == null) {
            noServicesFlag = new MutableLiveData<>();
            noServicesFlag.setValue(false);
        }
        return this.noServicesFlag;
    }
    /**
     * postValue applies the value later on the main thread, so getValue or getReceptionKind right
     * after this call can still return the previous flag.
     */
    public void setRemoteFlag(boolean flag) {
        this.remoteFlag.postValue(flag);
    }
    public LiveData<Boolean> getRemoteFlag() {
        if(remoteFlag == null) {
            remoteFlag = new MutableLiveData<>();
            remoteFlag.setValue(false);
        }
        return this.remoteFlag;
    }

    /**
     * Sets the doctor id at once with setValue, which needs the main thread, while the doctor
     * object itself is posted and arrives later; null sets the id to -1.
     */
    public void postDoctor(DoctorModel doctorModel) {
        if(doctorModel==null) {
            this.setDoctorId(-1);
        }
        else {
            this.setDoctorId(doctorModel.id);
        }
        this.selectedDoctor.postValue(doctorModel);
    }

    public void setRecordWithoutTime(boolean reception_only_date) {
        if (this.recordWithoutTime == null) {
            this.recordWithoutTime = new MutableLiveData<>();
        }
        this.recordWithoutTime.setValue(reception_only_date);
    }

    /**
     * Starts a new booking for one organization: every earlier choice is reset, then the id is
     * set. For example, 12 leaves doctor, worker and branch at -1 and the organization at 12.
     */
    public void startWithMedorgId(int medorgId) {
        this.init();
        this.setMedorganizationId(medorgId);
    }

    public int getReceptionKind() {
        // Returns 2 when the remote flag is true and 1 when it is false or unset.
        return (this.getRemoteFlag().getValue()==null?false:this.getRemoteFlag().getValue())?2:1;
    }

}
