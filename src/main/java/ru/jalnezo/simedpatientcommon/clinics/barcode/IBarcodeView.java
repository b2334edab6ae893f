package ru.jalnezo.simedpatientcommon.clinics.barcode;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Экран карты пациента старой версии (BarcodePresenter): штрих-код, изображение карты или логотип
 * клиники, ФИО и загрузка сведений о карте.
 */
public interface IBarcodeView {
    Context getContext();

    void setBarcode(String barcode);

    void setTitleText(String title);

    void setCard(Bitmap card);

    void setLogo(Bitmap logo);

    void setFIO(String fio);

    void setError(String error);

    void cardLoading(boolean isLoading);
}
