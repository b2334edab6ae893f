package ru.jalnezo.simedpatientcommon.clinics.promotion;

/**
 * Запись на приём из акции или сообщения.
 */
public interface RecordTo {
    /**
     * @param medorgId id клиники
     * @param kind     1 — сотрудник, 2 — специальность (врач), 3 — услуга
     * @param objectId id сотрудника, специальности или услуги
     */
    void record(int medorgId, int kind, int objectId);
}
