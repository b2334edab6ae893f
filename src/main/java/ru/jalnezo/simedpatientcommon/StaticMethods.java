/*
 * Static UI helpers. Three overloads decode a base64 logo through ImageHelper and differ only in
 * what they return when decoding gives null. The last method turns the plain text of a TextView
 * into tappable links.
 */
package ru.jalnezo.simedpatientcommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.jalnezo.simedpatientcommon.core.helpers.ImageHelper;

public class StaticMethods {

    public static Bitmap getLogo(String base64) {
        // No fallback here: the caller gets the decoder's result as it is, which may be null.
        return ImageHelper.Base64ToBitmap(base64);
    }

    /**
     * The picture from base64, or the drawable resource when there is none.
     */
    public static Bitmap getLogo(Context context, int defaultDrawable, String base64) {
        Bitmap bitmap = ImageHelper.Base64ToBitmap(base64);
        return bitmap != null ? bitmap : BitmapFactory.decodeResource(context.getResources(), defaultDrawable);
    }

    public static Bitmap getLogo(Bitmap defaultBitmap, String base64) {
        Bitmap bitmap = ImageHelper.Base64ToBitmap(base64);
        return bitmap != null ? bitmap : defaultBitmap;
    }

    /**
     * Makes web addresses, phones and e-mails in the text clickable.
     */
    public static void setUiLinkText(TextView textView, Context context) {
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
        // Linkify only adds the link spans; the LinkMovementMethod is what makes a tap on one of
        // them open the link.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setLinkTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }
}
