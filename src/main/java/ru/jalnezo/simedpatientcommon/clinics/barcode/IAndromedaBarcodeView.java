package ru.jalnezo.simedpatientcommon.clinics.barcode;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.clinics.barcode.model.ClientCardInfoRequestResponse;

/**
 * Implemented by BarcodeFragment. AndromedaBarcodePresenter drives the screen only through these
 * three calls.
 */
public interface IAndromedaBarcodeView {
    //Установить инициалы и фамилию владельца штрих-кода
    void setUserData(String userData);
    //Установить штрих-код в виде изображения
    void setBarcode(Context context, String barcode);
    //Установить информацию о карточке
    void setCardInformation(ClientCardInfoRequestResponse response);
    //Сообщить об ошибке загрузки информации о карточке
    void exception(Exception exception);
}
