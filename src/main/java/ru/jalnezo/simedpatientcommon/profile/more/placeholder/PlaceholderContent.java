package ru.jalnezo.simedpatientcommon.profile.more.placeholder;

/**
 * Элемент-заглушка строки списка (шаблон списка Android Studio).
 */
public class PlaceholderContent {

    public static class PlaceholderItem {
    }
}
