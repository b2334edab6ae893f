package ru.jalnezo.simedpatientcommon.core.businessLogic.chain;

import java.util.HashMap;

/**
 * Хозяин цепочки шагов (активити): шаг сообщает ему об успехе или ошибке,
 * а он решает, какой шаг показать следующим.
 */
public interface IChainManager {

    /**
     * Шаг с тегом callerTag завершился успешно.
     *
     * @param callerTag   тег шага
     * @param payloadData данные шага (может быть null)
     */
    void onSuccessfulCompletion(String callerTag, HashMap<String, String> payloadData);

    /**
     * Шаг с тегом callerTag завершился ошибкой.
     */
    void onFailedCompleteon(String callerTag, String error);

    /**
     * Элемент (шаг) цепочки.
     */
    interface IChainElement {
        void successfulCompletion(String tag, HashMap<String, String> outMap);

        void failedCompleteon(String tag, String errorMess);
    }
}
