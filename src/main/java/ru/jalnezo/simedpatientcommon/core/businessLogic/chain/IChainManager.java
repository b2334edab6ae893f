package ru.jalnezo.simedpatientcommon.core.businessLogic.chain;

import java.util.HashMap;

/**
 * Ведущий цепочки экранов (активность): получает от шага цепочки результат и решает, что дальше.
 */
public interface IChainManager {

    void onSuccessfulCompletion(String callerTag, HashMap<String, String> payloadData);

    void onFailedCompleteon(String callerTag, String error);

    /**
     * Шаг цепочки (фрагмент): сообщает о своём завершении ведущему.
     */
    interface IChainElement {
        void successfulCompletion(String callerTag, HashMap<String, String> payloadData);

        void failedCompleteon(String callerTag, String error);
    }
}
