/*
 * Wraps a Calendar to set, shift, compare, format and parse moments in time. Most setters and both
 * parse methods replace or change the shared calendar field in place, while addDays, addMinutes
 * and addSeconds return a new helper and leave this one unchanged. Parsing picks a
 * SimpleDateFormat from the shape of the input string and stores it in format. The formatting
 * methods build strings from calendar fields using the private padding and name tables at the end,
 * and several of them first create a current-time calendar when the field is null.
 */
package ru.jalnezo.simedpatientcommon.core.helpers;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import ru.jalnezo.simedpatientcommon.SLogger;

public class DateTimeHelper
{
    /**
     * The moment this helper holds. The field is public, and setCalendar stores the caller's
     * object itself, so changes made through either reference are seen by both.
     */
    public Calendar calendar;
    /**
     * Replaced by the pattern that Parce or ParceUTC chooses for each string.
     */
    public SimpleDateFormat format;

    public DateTimeHelper setTime(int year, int month, int date, int hrs, int min, int sec)
    {
        // The calendar is first replaced with a current-time instance, and set leaves its
        // milliseconds from that moment. Month is zero-based as in Calendar, so month 0 prints as
        // "01".
        calendar = GregorianCalendar.getInstance();
        calendar.set(year, month, date, hrs, min, sec);
        return this;
    }

    public DateTimeHelper setDate(Calendar calendar)
    {
        this.calendar = GregorianCalendar.getInstance();
        this.calendar = calendar;
        return this;
    }

    public DateTimeHelper()
    {
        format = new SimpleDateFormat();
        calendar = GregorianCalendar.getInstance();
    }

    public DateTimeHelper setDateTimeNow()
    {
        this.calendar = GregorianCalendar.getInstance();
        return this;
    }

    public DateTimeHelper setDateTimeNowNotTimeZone()
    {
        calendar = new GregorianCalendar();
        calendar = Calendar.getInstance(TimeZone.getTimeZone("Исландия"));
        return this;
    }

    public DateTimeHelper setDateTimeNowUTC()
    {
        // Fields read with get, as the formatting methods do, then give UTC wall-clock time rather
        // than local time.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return this;
    }

    public int CompareDate(DateTimeHelper secondDateTime)
    {
        // Compares instants, so calendars in different zones holding the same moment give 0.
        // Returns 1 when this helper is later and -1 when it is earlier.
        if (calendar.after(secondDateTime.calendar))
            return 1;
        else if (calendar.before(secondDateTime.calendar))
            return -1;
        else
            return 0;
    }

    public DateTimeHelper addDays(int days)
    {
        DateTimeHelper dateTimeHelper = new DateTimeHelper();
        Calendar newCalendar = new GregorianCalendar();
        // Only year, month and day are copied into a new default-zone calendar that starts at the
        // current clock time, so the result carries the time of day of the call, not of this
        // helper.
        newCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Adding through Calendar.DATE rolls over month and year ends: day 31 of month index 0
        // plus 1 gives day 1 of month index 1.
        newCalendar.add(Calendar.DATE, days);

        dateTimeHelper.setCalendar(newCalendar);
        return dateTimeHelper;
    }

    public DateTimeHelper addMinutes(int minutes)
    {
        DateTimeHelper dateTimeHelper = new DateTimeHelper();
        // Shifts a clone so this helper's calendar keeps its zone and time. Negative values move
        // back.
        Calendar newCalendar = (Calendar) calendar.clone();
        newCalendar.add(Calendar.MINUTE, minutes);

        dateTimeHelper.setCalendar(newCalendar);
        return dateTimeHelper;
    }

    public DateTimeHelper addSeconds(int seconds)
    {
        DateTimeHelper dateTimeHelper = new DateTimeHelper();
        Calendar newCalendar = (Calendar) calendar.clone();
        // Calendar.add carries into minutes, hours and days: 50 seconds plus 20 gives 10 seconds
        // of the next minute.
        newCalendar.add(Calendar.SECOND, seconds);

        dateTimeHelper.setCalendar(newCalendar);
        return dateTimeHelper;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    @Override
    public String toString()
    {
        // A null calendar is replaced with the current time, which also changes the field.
        if (calendar == null)
            calendar = new GregorianCalendar();

        // Only the month is zero-padded. Day, hour, minute and second print as plain numbers, so
        // month index 2, day 5 and 9:07:03 give "<year>-03-5 9:7:3".
        return String.format("%d-%s-%d %d:%d:%d",
                calendar.get(Calendar.YEAR),
                getMonthInt(calendar.get(Calendar.MONTH)),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }

    public String getFullDateForSending()
    {
        if (calendar == null)
            calendar = new GregorianCalendar();

        // Gives the same text as toString, including the unpadded day and time parts.
        return String.format("%d-%s-%d %d:%d:%d",
                calendar.get(Calendar.YEAR),
                getMonthInt(calendar.get(Calendar.MONTH)),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }

    public String getShortDate()
    {
        if (calendar == null)
            calendar = new GregorianCalendar();

        // Day and month are padded to two digits: day 5 of month index 2 gives "05-03-<year>".
        return getDateInt(calendar.get(Calendar.DAY_OF_MONTH)) + "-" + getMonthInt(calendar.get(Calendar.MONTH)) + "-" + calendar.get(Calendar.YEAR);
    }

    public String getShortDottedDate()
    {
        if (calendar == null)
            calendar = new GregorianCalendar();

        return getDateInt(calendar.get(Calendar.DAY_OF_MONTH)) + "." + getMonthInt(calendar.get(Calendar.MONTH)) + "." + calendar.get(Calendar.YEAR);
    }

    public String getWeeklyDate()
    {
        if (calendar == null)
            calendar = new GregorianCalendar();

        // Weekday and month names come from the tables below: a Monday that is day 7 of month
        // index 0 gives "пн, 07-Янв".
        return getWeekString(calendar.get(Calendar.DAY_OF_WEEK)) + ", " + getDateInt(calendar.get(Calendar.DAY_OF_MONTH)) + "-" + getMonthString(calendar.get(Calendar.MONTH));
    }

    //формат: гггг-мм-дд
    public String getShortFormattedDate()
    {
        if (calendar == null)
            calendar = new GregorianCalendar();

        return calendar.get(Calendar.YEAR) + "-" +
                getMonthInt(calendar.get(Calendar.MONTH)) + "-" +
                getDateInt(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public String getLongDate()
    {
        String monthName;

        try {
            // The month name uses SimpleDateFormat with the default locale. The fixed table is
            // used only if formatting throws. The day in the result is not padded.
            SimpleDateFormat fmt = new SimpleDateFormat("MMM");
            monthName = fmt.format(calendar.getTime());
        }
        catch (Exception ex){
            monthName = getMonthString(calendar.get(Calendar.MONTH));
        }

        return calendar.get(Calendar.DAY_OF_MONTH) + " " + monthName + " " + calendar.get(Calendar.YEAR);
    }

    public String getTime()
    {
        // Hours use the 24-hour clock, and hours and minutes are both padded, so 9 and 5 give
        // "09:05".
        return  addInsignificantZero(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + addInsignificantZero(calendar.get(Calendar.MINUTE));
    }

    private String addInsignificantZero(int digit)
    {
        // Pads only values 0 to 9. Negative and two-digit values come back unchanged.
        return (digit<10 && digit >= 0 ? "0" : "") + digit;
    }

    /** Парсинг, расчитанный на форматы дат: YYYY-MM-DDTHH:mm:ss и DD-MM-YYYYTHH:mm:ss*/
    public void Parce(String dateString)
    {
        // A null or empty string is logged and ignored, and the calendar keeps its previous value.
        if (TextUtils.isEmpty(dateString)) {
            String className = "DateTime";
            String message = "Невозможно распарсить дату. Отсутствуют данные";
            SLogger.e(className, message);
            return;
        }

        try
        {
            Date date;
            // The pattern depends only on '-', 'T' and spaces, so choosing it before the seconds
            // are appended gives the same result.
            format = getDateFormat(dateString);
            // Exactly one colon means HH:mm, so ":00" is appended to fit the patterns that expect
            // seconds. For example, "…T10:30" becomes "…T10:30:00".
            if (dateString.split(":").length == 2)
            {
                dateString += ":00";
            }
            // The format uses the default zone, so the text is read as local time. Only the
            // instant is copied into the calendar, which keeps its own zone.
            date = format.parse(dateString);
            if (calendar == null)
                calendar = new GregorianCalendar();
            if (date != null)
                calendar.setTimeInMillis(date.getTime());
        }
        catch (ParseException e)
        {
            // After a parse failure the trace is printed and the calendar keeps its previous
            // value.
            e.printStackTrace();
        }
    }

    /**
     * Like Parce, but reads the text as UTC and returns this so calls can be chained, for example
     * with SetDefaultTimeZone. An empty string leaves the calendar untouched. Otherwise the
     * calendar is replaced with a current-time UTC calendar before parsing, so after a failed
     * parse it holds the moment of the call, not the old value.
     */
    public DateTimeHelper ParceUTC(String dateString)
    {
        if (TextUtils.isEmpty(dateString)) {
            String className = "DateTime";
            String message = "Невозможно распарсить дату. Отсутствуют данные";
            SLogger.e(className, message);
            return this;
        }

        try
        {
            calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            TimeZone zoneInfo = calendar.getTimeZone();
            format = getDateFormat(dateString);
            // Giving the format the calendar's UTC zone makes it treat the text as UTC wall-clock
            // time.
            format.setTimeZone(zoneInfo);

            Date date;
            if (dateString.split(":").length == 2)
            {
                dateString += ":00";
            }
            date = format.parse(dateString);
            if (date != null)
                calendar.setTimeInMillis(date.getTime());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return this;
    }

    public DateTimeHelper SetDefaultTimeZone()
    {
        // Keeps the instant but switches the zone, so get then returns local fields. For example,
        // 12:00 UTC reads as 15:00 on a device set to UTC+3.
        calendar.setTimeZone(TimeZone.getDefault());
        return this;
    }

    /**
     * If the text before the first '-' has four characters, the pattern is year first; otherwise
     * it is day first. Then a 'T' picks the T-separated time pattern, a space picks the spaced
     * one, and neither picks a date-only pattern. Null gives the day-first date pattern.
     */
    private SimpleDateFormat getDateFormat(String string)
    {
        if (string == null)
            return new SimpleDateFormat("dd-MM-yyyy");

        int separatorCount = string.split("-").length;
        if (separatorCount > 0 && string.split("-")[0].length() == 4)
            if (string.contains("T"))
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            else if (string.contains(" "))
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            else
                return new SimpleDateFormat("yyyy-MM-dd");
        else if (string.contains("T"))
            return new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss");
        else if (string.contains(" "))
            return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        else
            return new SimpleDateFormat("dd-MM-yyyy");
    }

    /** Парсинг для сочетания формата DD-MM-YYYY и HH:мм:сс*/
    public void Parce(String dayPart, String timePart)
    {
        // Joining with 'T' makes getDateFormat pick a 'T' pattern, and a time part in HH:mm form
        // still gets its seconds appended inside Parce.
        this.Parce(dayPart + "T" + timePart);
    }

    private String getDateInt(int dayNum)
    {
        // Pads days 1 to 9 to two digits. Any other value, including 0, is returned as a plain
        // number.
        switch (dayNum)
        {
            case 1: return "01";
            case 2: return "02";
            case 3: return "03";
            case 4: return "04";
            case 5: return "05";
            case 6: return "06";
            case 7: return "07";
            case 8: return "08";
            case 9: return "09";
            default: return (dayNum+"");
        }
    }

    public void setCalendar(Calendar calendar)
    {
        this.calendar = calendar;
    }

    public long getTimeInMillis()
    {
        return calendar.getTimeInMillis();
    }

    public long differenceInMinutes(DateTimeHelper dateTime)
    {
        long firstInMillis = this.getTimeInMillis();
        long secondInMillis = dateTime.getTimeInMillis();
        long differenceMillis = firstInMillis - secondInMillis;

        // The result is positive when this helper is later. Integer division truncates toward
        // zero, so 90 seconds give 1 and -90 seconds give -1.
        return (differenceMillis/1000)/60;
    }

    private String getMonthInt(int month)
    {
        // Turns Calendar's zero-based month index into "01" to "12". Any other value gives an
        // empty string.
        switch (month)
        {
            case 0: return  "01";
            case 1: return  "02";
            case 2: return  "03";
            case 3: return  "04";
            case 4: return  "05";
            case 5: return  "06";
            case 6: return  "07";
            case 7: return  "08";
            case 8: return  "09";
            case 9: return  "10";
            case 10: return "11";
            case 11: return "12";
        }

        return "";
    }

    private String getMonthString(int month)
    {
        // Gives the Russian three-letter month abbreviation for the same zero-based index. Any
        // other value gives an empty string.
        switch (month)
        {
            case 0: return  "Янв";
            case 1: return  "Фев";
            case 2: return  "Мар";
            case 3: return  "Апр";
            case 4: return  "Май";
            case 5: return  "Июн";
            case 6: return  "Июл";
            case 7: return  "Авг";
            case 8: return  "Сен";
            case 9: return  "Окт";
            case 10: return "Ноя";
            case 11: return "Дек";
        }

        return "";
    }

    private String getWeekString(int day)
    {
        // Keys 1 to 7 follow Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday. Values
        // outside 0 to 7 give an empty string.
        switch (day)
        {
            case 0: return  "сб";
            case 1: return  "вс";
            case 2: return  "пн";
            case 3: return  "вт";
            case 4: return  "ср";
            case 5: return  "чт";
            case 6: return  "пт";
            case 7: return  "сб";
        }

        return "";
    }
}
