/*
 * Adds the code received for a deletion request to the inherited clinic id, phone and barcode, so
 * one object carries everything the confirmation needs.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager.delete;

/**
 * Подтверждение удаления учётной записи кодом (confirm_delete_user).
 */
public class ConfirmDeleteUserRequest extends DeleteUserRequest {
    public String code;

    public ConfirmDeleteUserRequest(int medorgId, String phone, String barcode, String code) {
        super(medorgId, phone, barcode);
        this.code = code;
    }
}
