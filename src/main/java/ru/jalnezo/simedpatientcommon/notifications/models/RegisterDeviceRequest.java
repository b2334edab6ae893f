package ru.jalnezo.simedpatientcommon.notifications.models;

/**
 * Регистрация устройства (токена Firebase) для пациента клиники.
 */
public class RegisterDeviceRequest {
    public int medorgId;
    public String phone;
    public String barcode;
    public String token;
}
