/*
 * Loads the stored patient list through ProfileRepository, picks one entry as the current user and
 * pushes the list and profile data to an IProfileView. Both constructors load right away, so the
 * presenter holds data before any other call. Only the context-only constructor also fills the
 * list view. allUsers and currentUser are the state that later methods read.
 * selectPatientAtPosition chains the database write, a reload and both view refreshes in that
 * order.
 */
package ru.jalnezo.simedpatientcommon.profile;

import android.content.Context;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

public class ProfilePresenter {

    //region Поля

    private final IProfileView view;
    /**
     * Replaced as a whole on every load with whatever list the user manager returns after
     * reloading from the database.
     */
    private List<UserDataModel> allUsers;
    /**
     * Stays null when no user carries the last-selected flag or the requested id, because each
     * load clears it first.
     */
    private UserDataModel currentUser;
    private final ProfileRepository repository;

    //endregion

    //region Конструкторы

    public ProfilePresenter(IProfileView view, Context context) {
        this.view = view;
        repository = new ProfileRepository();
        loadProfile(context);
        // Only this constructor pushes the list to the view; the patient-id constructor leaves the
        // view untouched.
        FillRV();
    }

    public ProfilePresenter(IProfileView view, Context context, int patientId){
        this.view = view;
        repository = new ProfileRepository();
        loadProfile(context, patientId);
    }

    //endregion

    //region Методы

    public void loadProfile(Context context){
        // Cleared first so a selection from an earlier load never survives a reload that finds no
        // flagged user; the first flagged user in list order wins.
        currentUser = null;
        allUsers = repository.GetAllUsers(context);
        for (UserDataModel user: allUsers) {
            if(user.isLastSelected()) {
                currentUser = user;
                break;
            }
        }
    }
    public void loadProfile(Context context, int PatientId){
        currentUser = null;
        allUsers = repository.GetAllUsers(context);
        for (UserDataModel user: allUsers) {
            // Matches by PatientId only, and the first match in list order is taken.
            if(user.PatientId == PatientId) {
                currentUser = user;
                break;
            }
        }
    }
    public void LoadAllUsers(Context context){
        allUsers = repository.GetAllUsers(context);
    }
    public void FillRV(){
        view.updateRV(allUsers);
    }
    /**
     * Shows the first entry of the loaded list rather than currentUser; an empty list leaves the
     * view unchanged.
     */
    public void FillProfileData(Context context)
    {
       if(allUsers.size()>0){
           view.setCurrentUserData(allUsers.get(0));
       }
    }
    public void selectPatientAtPosition(int position, Context context){
        // A position passes only while position+1 fits the size: with three users, position 2 is
        // handled and position 3 is ignored.
        if(allUsers != null && allUsers.size() >= position+1) {
            UserDataModel user = allUsers.get(position);
            repository.SelectUser(context, user);
            // Reloading after the database write lets loadProfile pick up the newly flagged user
            // before both views are refreshed.
            loadProfile(context);
            FillProfileData(context);
            FillRV();
        }
    }
    //endregion
}
