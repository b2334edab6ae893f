package ru.jalnezo.simedpatientcommon;

/**
 * Главная активити: умеет вернуться к главному (стартовому) экрану.
 */
public interface IMainActivity {
    void goToMainFragment();
}
