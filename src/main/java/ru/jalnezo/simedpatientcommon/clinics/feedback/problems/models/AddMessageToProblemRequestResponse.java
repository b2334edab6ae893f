/*
 * Server reply after a message is added to a problem; holds only the new message id.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models;

public class AddMessageToProblemRequestResponse {
    /**
     * Идентификатор добавленного сообщения.
     */
    public long messageId;
}
