package ru.jalnezo.simedpatientcommon.core.entities.reception;

/**
 * Medical document of a visit (RECEPTION_DOCUMENT table).
 */
public class ReceptionDocumentEntity {
    public int id;
    public String receptionRecordGUID;
    public String documentGUID;
    public String title;
    public String fileName;
    public String hash;
    public String documentPath;
    public byte[] data;

    public ReceptionDocumentEntity(int id, String receptionRecordGUID, String documentGUID, String title,
                                   String fileName, String hash, String documentPath) {
        this.id = id;
        this.receptionRecordGUID = receptionRecordGUID;
        this.documentGUID = documentGUID;
        this.title = title;
        this.fileName = fileName;
        this.hash = hash;
        this.documentPath = documentPath;
    }
}
