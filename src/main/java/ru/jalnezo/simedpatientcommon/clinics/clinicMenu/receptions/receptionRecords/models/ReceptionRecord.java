package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.reception.ReceptionDocumentEntity;

/**
 * Запись на приём в ответе сервера (списки «Мои посещения» и одна запись по документу).
 * internetRecordState: 0/1 — действует, 2 — отклонена, 3 — отменена, 4 — отменена клиникой.
 */
public class ReceptionRecord {
    public int medorgId;
    public int branchId;
    public String internetEntryGUID;
    public String date;
    public String timeString;
    public String time;
    public String branchName;
    public String doctorName;
    public String workerName;
    public String documentName;
    public String conferenceUrl;
    public String conferenceUrlDirect;
    public String conferenceType;

    // документ приёма: null — документа ещё нет; тип 7 — показывать и специалиста, и врача
    public Integer docId;
    public int documentType;

    public double sum;
    public double sumDiscount;
    public Double documentPaySum;
    public boolean paymentStatus;
    public Order order;

    public int internetRecordState;
    // только на клиенте: по записи ждёт ответа запрос на отмену
    public transient boolean processOfCancellation;

    public List<ServiceContextRow> services;
    public Review review;
    public int medicalDataCount;
    public List<ReceptionDocumentEntity> medicalData;

    /**
     * Счёт на оплату приёма.
     */
    public static class Order {
        public Double orderSum;
        public String orderDate;
        public boolean paymentStatus;
        public String orderNumber;
    }
}
