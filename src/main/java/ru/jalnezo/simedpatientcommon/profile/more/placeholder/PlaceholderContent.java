package ru.jalnezo.simedpatientcommon.profile.more.placeholder;

/**
 * Элемент-заглушка строки списка (шаблон списка Android Studio).
 */
public class PlaceholderContent {

    public static class PlaceholderItem {
        public final String id;
        public final String content;

        public PlaceholderItem(String id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
