package ru.jalnezo.simedpatientcommon.clinics.barcode.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Штрих-код Code 128: строка кодируется набором C (пары цифр) там, где идут четыре и более цифр
 * подряд, остальное — набором B (печатные символы ASCII 32–126). Изображение — чёрные штрихи на
 * белом фоне с тихими зонами по 10 модулей с каждой стороны.
 */
public class Code128 {
    /** Ширины штрихов и пробелов каждого символа 0–106 (106 — стоп). */
    private static final String[] PATTERNS = {
            "212222", "222122", "222221", "121223", "121322", "131222", "122213", "122312", "132212", "221213",
            "221312", "231212", "112232", "122132", "122231", "113222", "123122", "123221", "223211", "221132",
            "221231", "213212", "223112", "312131", "311222", "321122", "321221", "312212", "322112", "322211",
            "212123", "212321", "232121", "111323", "131123", "131321", "112313", "132113", "132311", "211313",
            "231113", "231311", "112133", "112331", "132131", "113123", "113321", "133121", "313121", "211331",
            "231131", "213113", "213311", "213131", "311123", "311321", "331121", "312113", "312311", "332111",
            "314111", "221411", "431111", "111224", "111422", "121124", "121421", "141122", "141221", "112214",
            "112412", "122114", "122411", "142112", "142211", "241211", "221114", "413111", "241112", "134111",
            "111242", "121142", "121241", "114212", "124112", "124211", "411212", "421112", "421211", "212141",
            "214121", "412121", "111143", "111341", "131141", "114113", "114311", "411113", "411311", "113141",
            "114131", "311141", "411131", "211412", "211214", "211232", "2331112"};
    private static final int CODE_C = 99;
    private static final int CODE_B = 100;
    private static final int START_B = 104;
    private static final int START_C = 105;
    private static final int STOP = 106;
    private static final int QUIET_ZONE = 10;

    private final Context context;
    private String data = "";

    public Code128(Context context) {
        this.context = context;
    }

    public void setData(String data) {
        this.data = data == null ? "" : data;
    }

    /**
     * Рисует штрих-код на всю ширину width × height. Модуль — целое число пикселей (не меньше 1),
     * код выравнивается по центру.
     *
     * @throws IllegalArgumentException если в данных есть символ вне ASCII 32–126
     */
    public Bitmap getBitmap(int width, int height) {
        boolean[] modules = encode(data);
        int total = modules.length + 2 * QUIET_ZONE;
        int moduleWidth = Math.max(1, width / total);
        int left = (width - modules.length * moduleWidth) / 2;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        for (int i = 0; i < modules.length; i++) {
            if (modules[i]) {
                int x = left + i * moduleWidth;
                canvas.drawRect(x, 0, x + moduleWidth, height, paint);
            }
        }
        return bitmap;
    }

    /** Модули символа слева направо: true — штрих. */
    static boolean[] encode(String text) {
        List<Integer> codes = symbols(text);
        int checksum = codes.get(0);
        for (int i = 1; i < codes.size(); i++) {
            checksum += i * codes.get(i);
        }
        codes.add(checksum % 103);
        codes.add(STOP);

        List<Boolean> modules = new ArrayList<>();
        for (int code : codes) {
            String pattern = PATTERNS[code];
            for (int i = 0; i < pattern.length(); i++) {
                int w = pattern.charAt(i) - '0';
                for (int j = 0; j < w; j++) {
                    modules.add(i % 2 == 0);
                }
            }
        }
        boolean[] result = new boolean[modules.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = modules.get(i);
        }
        return result;
    }

    /** Стартовый символ и символы данных с переключениями наборов B и C. */
    private static List<Integer> symbols(String text) {
        List<Integer> codes = new ArrayList<>();
        int set = 0;
        int i = 0;
        while (i < text.length()) {
            int digits = digitRun(text, i);
            // Набор C выгоден для 4+ цифр (в начале или в конце строки и для 2 цифр, если это вся строка)
            boolean useC = digits >= 4 || (digits == 2 && text.length() == 2);
            if (useC) {
                if (digits % 2 == 1) {
                    // Нечётная серия: первая цифра идёт набором B, остальные парами
                    if (set != CODE_B) {
                        codes.add(set == 0 ? START_B : CODE_B);
                        set = CODE_B;
                    }
                    codes.add(text.charAt(i) - 32);
                    i++;
                    digits--;
                }
                codes.add(set == 0 ? START_C : CODE_C);
                set = CODE_C;
                for (int end = i + digits; i < end; i += 2) {
                    codes.add((text.charAt(i) - '0') * 10 + (text.charAt(i + 1) - '0'));
                }
            } else {
                char c = text.charAt(i);
                if (c < 32 || c > 126) {
                    throw new IllegalArgumentException("Символ не кодируется Code 128: " + c);
                }
                if (set != CODE_B) {
                    codes.add(set == 0 ? START_B : CODE_B);
                    set = CODE_B;
                }
                codes.add(c - 32);
                i++;
            }
        }
        if (set == 0) {
            codes.add(START_B);
        }
        return codes;
    }

    private static int digitRun(String text, int from) {
        int i = from;
        while (i < text.length() && text.charAt(i) >= '0' && text.charAt(i) <= '9') {
            i++;
        }
        return i - from;
    }
}
