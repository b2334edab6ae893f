package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models;

/**
 * Отзыв о приёме; rating == null — оценки ещё нет.
 */
public class Review {
    public String review;
    public String date;
    public Integer rating;

    public Review() {
    }
}
