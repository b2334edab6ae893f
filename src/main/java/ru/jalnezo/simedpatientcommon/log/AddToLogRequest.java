/*
 * One entry for the remote log, built fully by the constructor as public fields: clinic id,
 * barcode, phone, entry type, source and text. Only the clinic id has a setter, so it can be
 * replaced after the entry is built.
 */
package ru.jalnezo.simedpatientcommon.log;

/**
 * Запись удалённого журнала (add_to_log).
 */
public class AddToLogRequest {
    public int medorgId;
    public String barcode;
    public String phone;
    public String type;
    public String source;
    public String message;

    public AddToLogRequest(int medorgId, String barcode, String phone, String type, String source, String message) {
        this.medorgId = medorgId;
        this.barcode = barcode;
        this.phone = phone;
        this.type = type;
        this.source = source;
        this.message = message;
    }

    public void setMedorgId(int medorgId) {
        this.medorgId = medorgId;
    }
}
