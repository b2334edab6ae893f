/*
 * Adds a problem id to the patient fields, so one request names both the sender and the problem.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models;

/**
 * Обращение пациента.
 */
public class ProblemInformationRequestModel extends UserInformationRequestModel {
    public long problemId;

    public ProblemInformationRequestModel(UserInformationRequestModel user, long problemId) {
        super(user);
        this.problemId = problemId;
    }
}
