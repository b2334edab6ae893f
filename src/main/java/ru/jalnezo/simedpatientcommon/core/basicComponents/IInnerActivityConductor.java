package ru.jalnezo.simedpatientcommon.core.basicComponents;

/**
 * Хозяин внутренних фрагментов, умеющий перейти к следующей активити.
 * Может вызываться не из главного потока (например, из Timer).
 */
public interface IInnerActivityConductor {
    void showAnotherActivity();
}
