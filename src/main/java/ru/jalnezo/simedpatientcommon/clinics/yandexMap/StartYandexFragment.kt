package ru.jalnezo.simedpatientcommon.clinics.yandexMap

/**
 * Хозяин превью карты: открывает полноэкранную карту по касанию превью.
 */
interface StartYandexFragment {
    fun startFullFragment()
}
