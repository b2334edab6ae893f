package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models;

/**
 * Одно сообщение обращения: отметка о прочтении или загрузка изображения.
 */
public class ProblemMessageInformationRequest extends UserInformationRequestModel {
    public long problemMessageId;

    public ProblemMessageInformationRequest(UserInformationRequestModel user) {
        super(user);
    }
}
