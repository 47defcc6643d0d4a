/*
 * Robolectric tests that drive MainActivity through its real views. Each test stores settings,
 * builds the activity, clicks buttons, taps or flings the calendar, then checks the title, the
 * grid's year and month, the day dialog, the stored marks and the kind of cell drawn for a day.
 * Most tests start through startWithSettings so that the settings screen is never requested. The
 * helpers from TestSupport supply today's date, the saved settings and the screen positions of
 * days and cells. Two tests change the default time zone, which is global to the JVM, and must put
 * it back in finally so later tests are not affected.
 */
package com.evronia.cycleccalendar;

import static com.evronia.cycleccalendar.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evronia.cycleccalendar.database.CoreDBManager;
import com.evronia.cycleccalendar.database.MarkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/** Jobs 1 to 7: the calendar screen as MainActivity joins it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarScreenTest {

    /**
     * Saves a last period start three days before today, a 28-day cycle and a 5-day period. With
     * settings present, MainActivity shows the calendar at once instead of asking for them.
     */
    private MainActivity startWithSettings() {
        Calendar last = today();
        // Going back three days may cross into the previous month or year. Calendar.add carries
        // the change, so the three values saved are always a valid date.
        last.add(Calendar.DATE, -3);
        saveSettings(last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DATE), 28, 5);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_rili_time)).getText().toString();
    }

    /**
     * Calendar.MONTH is 0-based, so one is added to match the title the screen shows; for example,
     * 0-based month 11 becomes 12月.
     */
    private static String monthTitle(Calendar c) {
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
    }

    private static MenstruatCycleCalendarView calendar(Activity activity) {
        return (MenstruatCycleCalendarView) activity.findViewById(R.id.calendar);
    }

    private static String dialogDate() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tvDate)).getText().toString();
    }

    /**
     * Scans every stored row and returns null when no row matches that year, 0-based month and
     * day. A caller that reads a field from the result then fails with a NullPointerException.
     */
    private static MarkItem storedMark(int year, int month, int day) {
        List<MarkItem> marks = new CoreDBManager(app()).queryAllMarkItems();
        for (MarkItem mark : marks) {
            if (mark.year == year && mark.month == month && mark.day == day) {
                return mark;
            }
        }
        return null;
    }

    @Test
    public void withoutSettingsAsksForThemAndClosesWhenStillUnset() {
        // setup() runs the activity through create, start and resume. Nothing has been saved, so
        // the activity has to ask SettingActivity for a result.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(12, asked.requestCode);
        assertEquals(1, asked.intent.getIntExtra("mode", 0));

        // Answering with a cancel while settings are still absent must leave MainActivity
        // finishing.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withSettingsShowsThisMonth() {
        MainActivity activity = startWithSettings();
        assertEquals(monthTitle(today()), title(activity));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void previousAndNextButtonsMoveTitleAndGridAcrossTheYear() {
        MainActivity activity = startWithSettings();
        Calendar shown = today();
        // Twelve steps forward pass one new year; twelve back pass it again.
        for (int i = 0; i < 12; i++) {
            // Each click must move the title and the view's own month and year together.
            activity.findViewById(R.id.iv_rili_next).performClick();
            shown.add(Calendar.MONTH, 1);
            assertEquals(monthTitle(shown), title(activity));
            assertEquals(shown.get(Calendar.MONTH), calendar(activity).getMonth());
            assertEquals(shown.get(Calendar.YEAR), calendar(activity).getYear());
        }
        // Thirteen steps back from twelve months ahead end one month before today's month, so the
        // year boundary is crossed in both directions.
        for (int i = 0; i < 13; i++) {
            activity.findViewById(R.id.iv_rili_pre).performClick();
            shown.add(Calendar.MONTH, -1);
            assertEquals(monthTitle(shown), title(activity));
            assertEquals(shown.get(Calendar.MONTH), calendar(activity).getMonth());
        }
    }

    /**
     * Sends a down, a move and an up event 20 ms apart at a fixed height. Every event carries the
     * same down time, so the three form one horizontal swipe.
     */
    private static void fling(View holder, float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        touch(holder, MotionEvent.ACTION_DOWN, fromX, y, down, down);
        touch(holder, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, down, down + 20);
        touch(holder, MotionEvent.ACTION_UP, toX, y, down, down + 40);
    }

    @Test
    public void flingOverTheCalendarChangesTheMonth() {
        MainActivity activity = startWithSettings();
        // The swipe goes to the calendar's parent, not to the calendar itself.
        View holder = (View) calendar(activity).getParent();
        Calendar shown = today();
        // Ten pixels above the calendar's bottom keeps the gesture inside the calendar's height.
        float y = calendar(activity).getHeight() - 10;

        // A swipe from right to left, 450 to 150, moves one month forward. The two swipes from
        // left to right below then move back two, ending one month before today.
        fling(holder, 450, 150, y);
        shown.add(Calendar.MONTH, 1);
        assertEquals(monthTitle(shown), title(activity));

        fling(holder, 150, 450, y);
        fling(holder, 150, 450, y);
        shown.add(Calendar.MONTH, -2);
        assertEquals(monthTitle(shown), title(activity));
    }

    @Test
    public void tapOpensTheDayDialogUpToToday() {
        MainActivity activity = startWithSettings();
        MenstruatCycleCalendarView view = calendar(activity);
        Calendar now = today();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);

        tap(calendar(activity), dayCentre(view, year, month, 1));
        assertEquals(year + "年" + (month + 1) + "月1日", dialogDate());
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // The dialog must hold the mark button and both the first and the eighth mood face.
        for (int id : new int[] {R.id.btnMark, R.id.imageFace01, R.id.imageFace08}) {
            assertNotNull(first.findViewById(id));
        }
        first.dismiss();

        // The first of next month lies ahead: no dialog.
        activity.findViewById(R.id.iv_rili_next).performClick();
        // The first of next month is after today.
        tap(calendar(activity), dayCentre(view, view.getYear(), view.getMonth(), 1));
        // The latest dialog is still the one dismissed above, so the tap created no new dialog.
        assertSame(first, ShadowDialog.getLatestDialog());

        // A grey leading day belongs to the month before the shown one.
        do {
            // Steps back at least once, and keeps going while the shown month begins on a Sunday,
            // since only then does cell (0,0) hold a day of the month before.
            activity.findViewById(R.id.iv_rili_pre).performClick();
        } while (new GregorianCalendar(view.getYear(), view.getMonth(), 1).get(Calendar.DAY_OF_WEEK)
                == Calendar.SUNDAY);
        Calendar leading = new GregorianCalendar(view.getYear(), view.getMonth(), 1);
        // Goes back by the weekday's distance from Sunday. For example, a first falling on a
        // Wednesday (DAY_OF_WEEK 4) goes back 3 days to the Sunday that opens row 0.
        leading.add(Calendar.DATE, -(leading.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        tap(calendar(activity), cellCentre(view, 0, 0));
        assertEquals(leading.get(Calendar.YEAR) + "年" + (leading.get(Calendar.MONTH) + 1) + "月"
                + leading.get(Calendar.DATE) + "日", dialogDate());
    }

    @Test
    public void markButtonStoresAndTogglesThePeriodDay() {
        MainActivity activity = startWithSettings();
        Calendar now = today();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        // The map key uses the 0-based month, unlike the title. Day 1 of January is therefore
        // keyed with 0月1.
        String key = year + "年" + month + "月1";

        tap(calendar(activity), dayCentre(calendar(activity), year, month, 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMark).performClick();
        // A single press must write the mark both to the database and to MainActivity's map, and
        // must close the dialog.
        assertEquals(1, storedMark(year, month, 1).isMenstruat);
        assertEquals(1, MainActivity.date2MarkitemMap.get(key).isMenstruat);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(calendar(activity), dayCentre(calendar(activity), year, month, 1));
        Button mark = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnMark);
        // Reopened on a marked day, the dialog shows the unmark image.
        assertEquals(R.drawable.peroid_unmark, shadowOf(mark.getBackground()).getCreatedFromResId());
        mark.performClick();
        assertEquals(0, storedMark(year, month, 1).isMenstruat);
        assertEquals(0, MainActivity.date2MarkitemMap.get(key).isMenstruat);
        // Unmarking updates the existing row rather than adding a second one, so exactly one row
        // remains.
        assertEquals(1, new CoreDBManager(app()).queryAllMarkItems().size());
    }

    @Test
    public void moodFaceStoresItsNumberWithOrWithoutAMark() {
        MainActivity activity = startWithSettings();
        Calendar now = today();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        MenstruatCycleCalendarView view = calendar(activity);

        // Day 1 unmarked: the face alone makes the row.
        tap(calendar(activity), dayCentre(view, year, month, 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.imageFace03).performClick();
        // Choosing a face alone creates a row with the face's number and no mark.
        assertEquals(3, storedMark(year, month, 1).xinqing);
        assertEquals(0, storedMark(year, month, 1).isMenstruat);

        // Previous month's day 2 marked first, then given a face: the mark stays.
        activity.findViewById(R.id.iv_rili_pre).performClick();
        // The first click on the previous month's day 2 marks it. The second tap on the same day
        // reopens the dialog for the face, and the face must not clear the mark.
        tap(calendar(activity), dayCentre(view, view.getYear(), view.getMonth(), 2));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMark).performClick();
        tap(calendar(activity), dayCentre(view, view.getYear(), view.getMonth(), 2));
        ShadowDialog.getLatestDialog().findViewById(R.id.imageFace07).performClick();
        MarkItem marked = storedMark(view.getYear(), view.getMonth(), 2);
        assertEquals(7, marked.xinqing);
        assertEquals(1, marked.isMenstruat);
    }

    @Test
    public void cellsFollowThePeriodWindowAndOtherDays() throws Exception {
        MainActivity activity = startWithSettings();
        MenstruatCycleCalendarView view = calendar(activity);
        // Last start on the 5th, period 4 days, cycle 30: the window runs 20 to 11 days before
        // the next start, that is cycle days 11 to 20.
        view.initSetting(new GregorianCalendar(view.getYear(), view.getMonth(), 5).getTime(), 4, 30);
        assertEquals("WhiteCell", cellKind(view, 4));
        assertEquals("MenstruatCell", cellKind(view, 5));
        assertEquals("MenstruatCell", cellKind(view, 8));
        assertEquals("WhiteCell", cellKind(view, 9));
        assertEquals("YellowCell", cellKind(view, 16));
        assertEquals("YellowCell", cellKind(view, 25));
        assertEquals("WhiteCell", cellKind(view, 26));
    }

    @Test
    public void cellsKeepTheirCycleDayAcrossTheSpringClockChange() throws Exception {
        // Kept so that finally can restore it: the default zone is global and would otherwise leak
        // into other tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            MenstruatCycleCalendarView view = calendar(startWithSettings());
            // Clocks go forward on 29 March 2026; the next start after 5 March is 2 April.
            view.initSetting(new GregorianCalendar(2026, 2, 5).getTime(), 5, 28);
            // Months are compared as year*12+month, so one integer orders them. The two loops step
            // the view from either side onto the target month, whatever month it shows at first.
            // For example, a view two months past the target has index target+2 and needs two
            // previousMonth calls.
            while (view.getYear() * 12 + view.getMonth() > 2026 * 12 + 3) {
                view.previousMonth();
            }
            while (view.getYear() * 12 + view.getMonth() < 2026 * 12 + 3) {
                view.nextMonth();
            }
            // A 23-hour day lies between the last start and day 2. A day count made by dividing
            // milliseconds by a day's length would truncate to one day fewer there. With a 5-day
            // period, days 2 to 6 are period days and day 7 is white.
            assertEquals("MenstruatCell", cellKind(view, 2));
            assertEquals("WhiteCell", cellKind(view, 7));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void homeClosesAndCommonSenseOpensAndCloses() {
        // The tips button starts CommonSense as a plain activity, not for a result. The home
        // button finishes MainActivity.
        MainActivity activity = startWithSettings();
        activity.findViewById(R.id.btnCommonsense).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonSense.class.getName(), started.getComponent().getClassName());

        // CommonSense is built from the very intent MainActivity started.
        CommonSense tips = Robolectric.buildActivity(CommonSense.class, started).setup().get();
        java.util.ArrayList<View> shown = new java.util.ArrayList<View>();
        // Exactly one view in the window must show the peroid_tip3 text.
        tips.getWindow().getDecorView().findViewsWithText(shown, tips.getString(R.string.peroid_tip3),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        tips.findViewById(R.id.btnOK).performClick();
        assertTrue(tips.isFinishing());

        activity.findViewById(R.id.btnHome).performClick();
        assertTrue(activity.isFinishing());
    }
}
