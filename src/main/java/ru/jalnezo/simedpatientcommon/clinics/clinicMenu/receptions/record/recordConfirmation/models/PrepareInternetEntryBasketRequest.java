/*
 * Body sent so the server can price a booking basket: patient, clinic, branch, doctor id,
 * specialist, date, remote flag and chosen services.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.models;

import java.util.List;

/**
 * Корзина записи для расчёта цен (prepare_internet_entry_basket); date — yyyy-MM-dd.
 */
public class PrepareInternetEntryBasketRequest {
    public String barcode;
    public String date;
    public String phone;
    public Integer branchId;
    public Integer doctorId;
    public Integer medorgId;
    public boolean remote;
    public int workerId;
    public List<InternetEntryBasketService> services;
}
