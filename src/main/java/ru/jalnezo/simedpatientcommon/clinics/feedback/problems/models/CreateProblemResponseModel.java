/*
 * Reply to creating a problem; carries only the id the server assigned.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models;

public class CreateProblemResponseModel {
    /**
     * Идентификатор созданного обращения.
     */
    public long problemId;
}
