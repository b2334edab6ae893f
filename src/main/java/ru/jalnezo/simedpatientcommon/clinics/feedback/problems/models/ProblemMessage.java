/*
 * Holds one feedback message and derives display values from its raw fields.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models;

import android.content.Context;
import android.graphics.Bitmap;

import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.ImageHelper;

public class ProblemMessage {
    private DateTimeHelper _dateTime = null;
    public long messageId;
    public int source;
    public String message;
    public String dateTime;
    public int contentType;
    public boolean readed;
    /**
     * Parses dateTime once as UTC, switches it to the default time zone and caches the helper, so
     * later changes to the dateTime field are not seen here.
     */
    public DateTimeHelper getDateTime() {
        if (_dateTime == null) {
            DateTimeHelper dth = new DateTimeHelper();
            dth.ParceUTC(dateTime);
            dth.SetDefaultTimeZone();
            _dateTime = dth;
        }
        return _dateTime;
    }

    /**
     * Decodes message as Base64 image data into a bitmap bounded to 700 by 700; nothing is cached,
     * so each call decodes again.
     */
    public Bitmap getBitmap(Context context) {
        int maxReqWidth = 700;
        int maxReqHeight = 700;
        return ImageHelper.getResizedBitmapFromBase64(context, message, maxReqWidth, maxReqHeight);
    }
}
