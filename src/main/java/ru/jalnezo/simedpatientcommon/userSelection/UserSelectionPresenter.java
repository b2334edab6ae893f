/*
 * Loads users from the database through the shared ApplicationDataManager and, during
 * construction, pushes the user list and current user into an IUserSelectionView, so the view's
 * widgets must already exist. On request it also reads one clinic by id and keeps it for
 * getClinic.
 */
package ru.jalnezo.simedpatientcommon.userSelection;

import android.content.Context;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

public class UserSelectionPresenter {
    ApplicationDataManager mManager;
    private ClinicDataModel mClinic;

    public ClinicDataModel getClinic() {
        return mClinic;
    }

    private boolean mIsClinicLoaded = false;

    IUserSelectionView mView;

    public UserSelectionPresenter(IUserSelectionView view, Context context) {
        mView = view;
        mManager = ApplicationDataManager.getInstance(context);
        // Reloading first makes the list and current user read below reflect the database.
        mManager.getUserManager().LoadFromDB();
        setRVData();
        setCurrentPatientData();
    }

    private void setRVData() {
        List<UserDataModel> patients = mManager.getUserManager().getUsers();
        mView.setRVAdapter(patients);
    }

    private void setCurrentPatientData() {
        UserDataModel patient = mManager.getUserManager().getCurrentUser();
        if (patient == null) {
            mView.setCurrentUserNotFound();
        } else {
            mView.setCurrentUser(patient);
        }
    }

    /**
     * A new DBHelper is created on each call, and the result is stored as returned; setHeaderText
     * checks it for null.
     */
    public void LoadClinicData(int clinicId, Context context) {
        DBHelper db = new DBHelper(context);
        mClinic = db.ReadClinic(clinicId);
        mIsClinicLoaded = true;
    }


}
