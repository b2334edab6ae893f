package ru.jalnezo.simedpatientcommon.core.actions.models;

import java.util.List;

/**
 * Параметры ответа сервера на запрос медицинских документов (get_medical_data_response).
 */
public class MedicalDataResponseData {
    public boolean success;
    public String error;
    //GUID записи на приём
    public String guid;
    public List<Document> documents;

    public static class Document {
        public String receptionRecordGUID;
        public String documentGUID;
        public String title;
        public String fileName;
        public String hash;
        //Содержимое файла в base64
        public String data;
    }
}
