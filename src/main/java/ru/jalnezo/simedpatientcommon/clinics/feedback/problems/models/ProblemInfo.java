/*
 * One problem with its id, its state as id plus name, first message text, category id, date-time
 * and message list.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models;

import java.util.List;

/**
 * Обращение: состояние, категория, первый текст и переписка.
 */
public class ProblemInfo {
    public long problemId;
    public State state;
    public String message;
    public int categoryId;
    /**
     * Kept as a string; nothing here parses it.
     */
    public String dateTime;
    public List<MessageDialog> messages;

    public static class State {
        public int stateId;
        public String stateName;
    }
}
