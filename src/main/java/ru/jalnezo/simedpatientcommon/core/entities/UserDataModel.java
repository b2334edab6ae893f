/*
 * Holds one patient profile: identity and contact fields, a role, a list of clinic links and two
 * flags. ConfirmPhone sets the phone flag and then writes the whole profile back through DBHelper,
 * so it needs a Context. Two profiles count as the same person by name parts and birth date, not
 * by PatientId, while containedInList matches by PatientId only. FIO builds the display name that
 * toString also returns.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.jalnezo.simedpatientcommon.core.database.DBHelper;

public class UserDataModel {
    public int PatientId;
    public String Phone;
    public String Name;
    public String Surname;
    public String Patronymic;
    public String Birthdate;
    public String Gender;
    public String MainPatientCode;
    public Integer Role;

    /**
     * Only the full constructor sets this to an empty list. The other two constructors leave it
     * null until setClinics is called.
     */
    public List<Clinic_PatientDataModel> Clinics;
    private boolean IsPhoneConfirmed;
    private boolean IsLastSelected;

    public UserDataModel(int patientId, String phone, String name, String surname, String patronymic,
                         String birthdate, String gender, boolean isPhoneConfirmed, boolean isLastSelected, Integer role)
    {
        PatientId = patientId;
        Phone = phone;
        Name = name;
        Surname = surname;
        Patronymic = patronymic;
        Birthdate = birthdate;
        Gender = gender;
        IsPhoneConfirmed = isPhoneConfirmed;
        Clinics = new ArrayList<>();
        IsLastSelected = isLastSelected;
        Role = role;
    }

    public UserDataModel(){}

    public UserDataModel(String name, String surname)
    {
        Name = name;
        Surname = surname;
    }

    public void setClinics(List<Clinic_PatientDataModel> clinics) {
        Clinics = clinics;
    }

    public boolean isPhoneConfirmed() {
        return IsPhoneConfirmed;
    }

    public void setPhoneConfirmed(boolean phoneConfirmed) {
        IsPhoneConfirmed = phoneConfirmed;
    }

    public boolean isLastSelected() {
        return IsLastSelected;
    }

    public void setLastSelected(boolean lastSelected) {
        IsLastSelected = lastSelected;
    }

    /**
     * The flag is set before EditPatient runs so that the stored profile receives the new value. A
     * new DBHelper is created on each call.
     */
    public void ConfirmPhone(Context context, boolean isConfirmed)
    {
        DBHelper dbHelper = new DBHelper(context);
        setPhoneConfirmed(isConfirmed);
        dbHelper.EditPatient(this);
    }

    /**
     * Looks for a profile with the same PatientId. A null list, or an id of zero or less, gives
     * false without searching, so profiles without a positive id are never reported as present.
     * Other fields are ignored here, unlike in equals.
     */
    public boolean containedInList(List<UserDataModel> users)
    {
        if (users == null || PatientId <= 0)
            return false;

        for (UserDataModel item:
                users) {
            if (item.PatientId == PatientId)
                return true;
        }

        return false;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserDataModel that = (UserDataModel) o;
        // Matches on surname, name and patronymic plus birth date. The date also matches when
        // either side cut to nine characters, or both sides cut, equal the other. For example,
        // "yyyy-MM-ddTHH:mm:ss" and "yyyy-MM-dd" shapes both cut to "yyyy-MM-d" and compare equal.
        // PatientId, phone and the other fields take no part.
        if (Objects.equals(Name, that.Name)
                && Objects.equals(Surname, that.Surname)
                && Objects.equals(Patronymic, that.Patronymic)
                && (Objects.equals(Birthdate, that.Birthdate)
                || Objects.equals(firstNine(Birthdate), that.Birthdate)
                || Objects.equals(Birthdate, firstNine(that.Birthdate))
                || Objects.equals(firstNine(Birthdate), firstNine(that.Birthdate)))
        )
            return true;

        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashes the cut birth date so that dates differing only after the ninth character, which
        // equals treats as equal, get the same hash.
        return Objects.hash(Name, Surname, Patronymic, firstNine(Birthdate));
    }

    private static String firstNine(String value)
    {
        // Returns the first nine characters, or the value as it is when it is null or shorter than
        // nine.
        return value == null || value.length() < 9 ? value : value.substring(0, 9);
    }

    @Override
    public String toString()
    {
        // Same text as FIO().
        return FIO();
    }

    public String toFullString()
    {
        // Lists every field, including Clinics through the list's own toString, while toString
        // gives only the name.
        return "UserDataModel{" +
                "PatientId-" + PatientId +
                ", Phone-" + Phone +
                ", Name-" + Name +
                ", Surname-" + Surname +
                ", Patronymic-" + Patronymic +
                ", Birthdate-" + Birthdate +
                ", Gender-" + Gender +
                ", MainPatientCode-" + MainPatientCode +
                ", Role-" + Role +
                ", Clinics-" + Clinics +
                ", IsPhoneConfirmed-" + IsPhoneConfirmed +
                ", IsLastSelected-" + IsLastSelected +
                '}';
    }

    public String FIO()
    {
        // A null part is left out, so the name never contains the word "null".
        return ((Surname != null ? Surname : "") + " " + (Name != null ? Name : "") + " " + (Patronymic != null ? Patronymic : "")).trim();
    }

    private void mostSuitable(DBHelper dbHelper, UserDataModel user)
    {
    }
}
