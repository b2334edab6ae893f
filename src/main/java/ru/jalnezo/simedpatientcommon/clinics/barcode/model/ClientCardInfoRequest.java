package ru.jalnezo.simedpatientcommon.clinics.barcode.model;

/**
 * Запрос информации о дисконтной карте пациента: клиника, телефон и штрих-код.
 */
public class ClientCardInfoRequest {
    public int medorgId;
    public String phone;
    public String barcode;
}
