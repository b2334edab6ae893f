package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerFreeDayHTTPLoader;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;

/** The visit dates as the server sends them and as the screens show them. */
@RunWith(RobolectricTestRunner.class)
public class VisitDateFormatsTest {

    private static DateTimeHelper parse(String text) {
        DateTimeHelper helper = new DateTimeHelper();
        helper.Parce(text);
        return helper;
    }

    @Test
    public void serverDatesReadAndShown() {
        // a visit's date (yyyy-MM-dd): the list's and details' date, the calendar's chip and key
        DateTimeHelper day = parse("2026-12-18");
        assertEquals("18.12.2026", day.getShortDottedDate());
        assertEquals("пт, 18-Дек", day.getWeeklyDate());
        assertEquals("2026-12-18", day.getShortFormattedDate());
        assertEquals("2026-03-05", parse("2026-03-05").getShortFormattedDate());

        // a visit's start (yyyy-MM-ddTHH:mm:ss, or without seconds) and the minutes until it
        DateTimeHelper start = parse("2026-12-18T09:30:00");
        assertEquals("09:30", start.getTime());
        assertEquals("18.12.2026", start.getShortDottedDate());
        assertEquals(start.getTimeInMillis(), parse("2026-12-18T09:30").getTimeInMillis());
        assertEquals(25, start.differenceInMinutes(parse("2026-12-18T09:05:00")));
        assertEquals(-1, parse("2026-12-18T09:04:00").differenceInMinutes(parse("2026-12-18T09:05:30")));

        // an order's date (dd-MM-yyyy for the invoice line)
        assertEquals("18-12-2026", parse("2026-12-18 14:00:00").getShortDate());
        assertEquals("18.12.2026", parse("18-12-2026").getShortDottedDate());

        // the nearest free day: a date in JSON, shown dd.MM.yyyy
        WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse free = new Gson().fromJson(
                "{\"WorkerWorkingDaysList\":[{\"WorkingDayList\":[{\"FreeDay\":\"2026-12-18\"}]}]}",
                WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse.class);
        assertEquals("18.12.2026", new SimpleDateFormat("dd.MM.yyyy").format(free.WorkerWorkingDaysList.get(0).WorkingDayList.get(0).FreeDay));
    }
}
