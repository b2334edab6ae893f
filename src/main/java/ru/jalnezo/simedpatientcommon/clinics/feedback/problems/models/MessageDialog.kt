/*
 * Holds one dialog message whose text field carries a base64 image and can be passed between
 * Android components as a Parcelable. getBitmap decodes that image on demand, and the companion
 * builds DateTimeHelper objects from a date string, with or without switching to the default time
 * zone.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcelable

import java.util.Objects

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper
import ru.jalnezo.simedpatientcommon.core.helpers.ImageHelper

@Parcelize
data class MessageDialog(
    var messageId: Long,
    /**
     * Изображение в base64
     */
    var message: String,
    var contentType: Int = 0,
    var dateTime: String? = null,
    var source: Int = -1
) : Parcelable {

    /**
     * Declared outside the constructor, so it is not parceled (it comes back false) and equals and
     * hashCode ignore it.
     */
    @IgnoredOnParcel
    @JvmField
    var readed = false

    fun getBitmap(context: Context): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // The decoded image is bounded to 700 by 700. Any exception is swallowed, and the
            // method returns null instead.
            bitmap = ImageHelper.getResizedBitmapFromBase64(context, this.message, 700, 700);
        } catch (ignored: Exception) {
        }
        return bitmap;
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as MessageDialog
        return messageId == other.messageId && contentType == other.contentType && source == other.source &&
                message == other.message && dateTime == other.dateTime
    }

    override fun hashCode(): Int {
        return Objects.hash(messageId, message, contentType, dateTime, source)
    }

    companion object {
        /**
         * This field is shared by every instance. Each factory call overwrites it with a new
         * helper, so it keeps only the last one built.
         */
        private var _dateTime : DateTimeHelper? = null;

        @JvmStatic
        fun getDateTimeHelper(dateTime: String?): DateTimeHelper? {
            _dateTime = DateTimeHelper().apply {
                ParceUTC(dateTime)
                SetDefaultTimeZone()
            }
            return _dateTime
        }

        @JvmStatic
        fun getDateTimeHelperNoTimeZone(dateTime: String?): DateTimeHelper? {
            _dateTime = DateTimeHelper().apply {
                ParceUTC(dateTime)
            }
            return _dateTime
        }
    }
}
