package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models;

/**
 * Новое сообщение пациента в обращении.
 */
public class AddProblemMessageRequestModel extends ProblemInformationRequestModel {
    /**
     * Текст или изображение PNG в Base64.
     */
    public String message;
    /**
     * 1 - текст, 2 - изображение.
     */
    public int contentType;

    public AddProblemMessageRequestModel(UserInformationRequestModel user, long problemId, String message, int contentType) {
        super(user, problemId);
        this.message = message;
        this.contentType = contentType;
    }
}
