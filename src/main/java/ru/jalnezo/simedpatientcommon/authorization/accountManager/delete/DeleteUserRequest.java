/*
 * Holds the clinic id, phone and barcode of a deletion request in public fields set by its only
 * constructor; the confirming request extends it with a code.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager.delete;

/**
 * Запрос кода для удаления учётной записи (delete_user).
 */
public class DeleteUserRequest {
    public int medorgId;
    public String phone;
    public String barcode;

    public DeleteUserRequest(int medorgId, String phone, String barcode) {
        this.medorgId = medorgId;
        this.phone = phone;
        this.barcode = barcode;
    }
}
