/*
 * Static helpers shared by the tests. They write the "config" preferences, find where a day sits
 * in a Sunday-first month grid (as pixel centres or as the Cell built there) and send finger-like
 * touches. Coordinates come from cellCentre's fixed layout: cells of a seventh of the view width,
 * under a 39 px header. tap needs the calendar view to have a parent, because the events go to
 * that parent.
 */
package com.evronia.cycleccalendar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;

/** Shared steps of the tests: saved settings, a day's place in a month grid, touches. */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * The private preferences file named "config", which saveSettings writes.
     */
    static SharedPreferences config() {
        return app().getSharedPreferences("config", Activity.MODE_PRIVATE);
    }

    /** Saves settings as SettingActivity does; month is zero-based. */
    static void saveSettings(int year, int month, int day, int cycleDay, int cycleSpan) {
        // commit, not apply, so the values are stored before the caller goes on to start an
        // activity.
        config().edit().putInt("year", year).putInt("month", month).putInt("day", day)
                .putInt("cycleday", cycleDay).putInt("cyclespan", cycleSpan).commit();
    }

    static Calendar today() {
        return Calendar.getInstance();
    }

    /**
     * Centre of a grid cell: square cells of width/7 under the 39 px weekday header.
     */
    static float[] cellCentre(View calendar, int row, int col) {
        // width / 7 is integer division, done before the value becomes a float. For a width of
        // 700, w is 100 and the cell at row 1, column 2 has its centre at (250, 39 + 100 + 50 =
        // 189).
        float w = calendar.getWidth() / 7;
        return new float[] {col * w + w / 2, 39 + row * w + w / 2};
    }

    /** Centre of the cell of a day of the shown month (zero-based), weeks from Sunday. */
    static float[] dayCentre(View calendar, int year, int month, int day) {
        // MonthDisplayHelper with a Sunday week start gives the row and column where the day falls
        // in the month's six-row grid.
        MonthDisplayHelper helper = new MonthDisplayHelper(year, month, Calendar.SUNDAY);
        return cellCentre(calendar, helper.getRowOf(day), helper.getColumnOf(day));
    }

    /** Class name of the cell that MenstruatCycleCalendarView built for a day of its shown month. */
    static String cellKind(MenstruatCycleCalendarView view, int day) throws Exception {
        Field cells = MenstruatCycleCalendarView.class.getDeclaredField("mCells");
        cells.setAccessible(true);
        MonthDisplayHelper helper = new MonthDisplayHelper(view.getYear(), view.getMonth(), Calendar.SUNDAY);
        Cell cell = ((Cell[][]) cells.get(view))[helper.getRowOf(day)][helper.getColumnOf(day)];
        // If the grid cell at that place holds a different day, a fixed text is returned instead
        // of the class name, so a check on the kind fails.
        return cell.getDayOfMonth() == day ? cell.getClass().getSimpleName() : "cell of another day";
    }

    static void touch(View view, int action, float x, float y, long downTime, long eventTime) {
        // The metaState is 0. The event goes back to the pool once the dispatch returns.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps a calendar's cell through the view that holds the calendar, as a finger does. */
    static void tap(View calendar, float[] at) {
        // The touch goes to the parent so that its dispatch decides which child gets it. The
        // coordinates are passed on unchanged.
        View view = (View) calendar.getParent();
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, at[0], at[1], now, now);
        // The UP comes 20 ms after the DOWN at the same point, with no MOVE between them.
        touch(view, MotionEvent.ACTION_UP, at[0], at[1], now, now + 20);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
