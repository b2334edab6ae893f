package ru.jalnezo.simedpatientcommon.main;

import androidx.lifecycle.ViewModel;

/**
 * Состояние главного фрагмента с нижней навигацией.
 */
public class MainViewModel extends ViewModel {
}
