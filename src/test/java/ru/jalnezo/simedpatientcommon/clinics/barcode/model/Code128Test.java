package ru.jalnezo.simedpatientcommon.clinics.barcode.model;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Штрих-код карты пациента: символы Code 128 (старт, наборы B/C, контрольный символ, стоп),
 * прочитанные с нарисованного изображения.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Code128Test {

    /** Ширины штрихов и пробелов строки изображения, сгруппированные по символам (6 элементов, стоп — 7). */
    private static List<String> symbols(String data) {
        Code128 code = new Code128(ApplicationProvider.getApplicationContext());
        code.setData(data);
        Bitmap bitmap = code.getBitmap(600, 40);
        List<Integer> runs = new ArrayList<>();
        boolean black = false;
        int run = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            boolean b = bitmap.getPixel(x, 20) == Color.BLACK;
            if (runs.isEmpty() && run == 0 && !b) continue; // тихая зона слева
            if (b == black || run == 0) {
                run++;
            } else {
                runs.add(run);
                run = 1;
            }
            black = b;
        }
        int unit = Integer.MAX_VALUE;
        for (int r : runs) unit = Math.min(unit, r);
        List<String> out = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int r : runs) {
            sb.append(r / unit);
            if (sb.length() == 6 && runs.size() - 1 > out.size() * 6 + 6) {
                out.add(sb.toString());
                sb.setLength(0);
            }
        }
        out.add(sb.toString());
        return out;
    }

    @Test
    public void cardNumberIsEncodedWithDigitPairsAndCheckSymbol() {
        // 13 цифр: первая набором B (18), остальные парами набором C (99): 00 00 00 00 00 17;
        // контрольный (104 + 18 + 2·99 + 8·17) mod 103 = 44
        assertEquals(List.of("211214", "223211", "113141", "212222", "212222", "212222", "212222", "212222",
                "123221", "132131", "2331112"), symbols("2000000000017"));
        // Буквы — набором B: старт B, 'A' (33), 'b' (66), контрольный (104 + 33 + 2·66) mod 103 = 63
        assertEquals(List.of("211214", "111323", "121421", "111224", "2331112"), symbols("Ab"));
    }
}
