package ru.jalnezo.simedpatientcommon.core.entities;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Clinic (medical organization) as kept in the CLINIC table, with its branches.
 */
public class ClinicDataModel {
    public int ClinicId;
    public String Name;
    public transient Bitmap Logo;
    public String LogoString;
    public boolean IsAvailableInetReception;
    public String ClinicDescription;
    public boolean IsAuthorized;
    public List<BranchDataModel> Branches = new ArrayList<>();
    public transient Bitmap Card;
    public transient boolean CardIsLoaded;

    public int getClinicId() {
        return ClinicId;
    }

    public String getName() {
        return Name;
    }

    public Bitmap getLogo() {
        return Logo;
    }

    public String getLogoString() {
        return LogoString;
    }

    public String getClinicDescription() {
        return ClinicDescription;
    }

    public void setClinicDescription(String clinicDescription) {
        ClinicDescription = clinicDescription;
    }

    /**
     * The database keeps the flag as an integer: any positive value means "available".
     */
    public void setAvailableInetReception(int value) {
        IsAvailableInetReception = value > 0;
    }

    /**
     * Null when the clinic has no branch with this id.
     */
    public BranchDataModel getLocalBranchAt(int branchId) {
        if (Branches == null)
            return null;
        for (BranchDataModel branch : Branches)
            if (branch.branchId == branchId)
                return branch;
        return null;
    }
}
