/*
 * Robolectric tests for the settings flow. SettingActivity asks SelectDate for the last period
 * start under request 10, opens wheel dialogs for the cycle and period lengths, and saves every
 * field into the preferences config() returns. It also averages cycles from marks stored through
 * CoreDBManager. MainActivity is joined in to show that saved settings reshape its calendar.
 * Results pass between activities through explicit receiveResult calls. The clock-change test
 * changes the JVM-wide default zone and restores it in finally.
 */
package com.evronia.cycleccalendar;

import static com.evronia.cycleccalendar.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evronia.cycleccalendar.database.CoreDBManager;
import com.evronia.cycleccalendar.database.MarkItem;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Jobs 8 to 10: SettingActivity and SelectDate as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingActivity startSettings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Clicking the date field must start SelectDate for a result under request 10. The request is
     * returned so the caller can answer it.
     */
    private static ShadowActivity.IntentForResult askDate(SettingActivity settings) {
        settings.findViewById(R.id.tvLastdate).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SelectDate.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(10, asked.requestCode);
        return asked;
    }

    private static String tip(SelectDate select) {
        return text(select, R.id.selectDateTip);
    }

    private static String title(SelectDate select) {
        return text(select, R.id.tv_rili_time);
    }

    private static View grid(SelectDate select) {
        return select.findViewById(R.id.calendar);
    }

    @Test
    public void lastPeriodDateIsPickedOnSelectDate() {
        SettingActivity settings = startSettings();
        Calendar now = today();
        Intent asked = askDate(settings).intent;
        // With nothing saved, the request carries today's date, with a 0-based month.
        assertEquals(now.get(Calendar.YEAR), asked.getIntExtra("year", 0));
        assertEquals(now.get(Calendar.MONTH), asked.getIntExtra("month", -1));
        assertEquals(now.get(Calendar.DATE), asked.getIntExtra("day", 0));

        SelectDate select = Robolectric.buildActivity(SelectDate.class, asked).setup().get();
        // A decoration that a caller sets is drawn on the selected day's cell.
        CalendarView view = (CalendarView) grid(select);
        view.setDecoration(R.drawable.peroid_mark_icon);
        // Drawing onto a bitmap of the view's size runs the drawing code that places the
        // decoration. Its bounds are then read directly from the view's fields.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        assertFalse(view.mDecoration.getBounds().isEmpty());
        assertEquals(view.mDecoraClick.getBounds(), view.mDecoration.getBounds());
        Calendar picked = today();
        picked.add(Calendar.DATE, -3);
        // Three days back may lie in the previous month, and one click on the back arrow brings it
        // into view.
        if (picked.get(Calendar.MONTH) != now.get(Calendar.MONTH)) {
            select.findViewById(R.id.iv_rili_pre).performClick();
        }
        // Tapping an allowed day finishes SelectDate with RESULT_OK and the year, 0-based month
        // and day as extras.
        tap(grid(select), dayCentre(grid(select), picked.get(Calendar.YEAR),
                picked.get(Calendar.MONTH), picked.get(Calendar.DATE)));
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(picked.get(Calendar.YEAR), result.getIntExtra("year", 0));
        assertEquals(picked.get(Calendar.MONTH), result.getIntExtra("month", -1));
        assertEquals(picked.get(Calendar.DATE), result.getIntExtra("day", 0));

        shadowOf(settings).receiveResult(asked, Activity.RESULT_OK, result);
        // SettingActivity shows the picked date as year年, month plus one 月, then day 日.
        assertEquals(picked.get(Calendar.YEAR) + "年" + (picked.get(Calendar.MONTH) + 1) + "月"
                + picked.get(Calendar.DATE) + "日", text(settings, R.id.tvLastdate));

        // A saved date is the one SelectDate opens with.
        saveSettings(2020, 1, 29, 28, 5);
        // A freshly built SettingActivity reads the saved date and passes the 0-based month
        // unchanged to SelectDate.
        Intent again = askDate(startSettings()).intent;
        assertEquals(2020, again.getIntExtra("year", 0));
        assertEquals(1, again.getIntExtra("month", -1));
        assertEquals(29, again.getIntExtra("day", 0));
    }

    @Test
    public void selectDateRefusesFutureAndOldDaysAndGreyCellsStepTheMonth() {
        // Built without an intent, SelectDate opens on the current month.
        SelectDate select = Robolectric.buildActivity(SelectDate.class).setup().get();
        Calendar shown = today();
        shown.set(Calendar.DATE, 1);

        // The last cell of the grid always holds a day of the next month.
        tap(grid(select), cellCentre(grid(select), 5, 6));
        // Row 5, column 6 is the grid's last cell. Tapping a grey cell of the next month steps the
        // title forward.
        shown.add(Calendar.MONTH, 1);
        assertEquals(shown.get(Calendar.YEAR) + "年" + (shown.get(Calendar.MONTH) + 1) + "月", title(select));

        // Any day of next month is after today, so the tip shows and SelectDate stays open.
        tap(grid(select), dayCentre(grid(select), shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), 1));
        assertEquals("不能选择今天之后的日期", tip(select));
        assertFalse(select.isFinishing());

        // Back to a month that starts after a Sunday, so its first cell is a leading grey day.
        select.findViewById(R.id.iv_rili_pre).performClick();
        // Both clicks together go back from next month to the month before today's.
        select.findViewById(R.id.iv_rili_pre).performClick();
        shown.add(Calendar.MONTH, -2);
        // shown is on day 1, so this tests the month's first weekday. A month that begins on a
        // Sunday has no leading grey cell, so the loop steps back further.
        while (shown.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            select.findViewById(R.id.iv_rili_pre).performClick();
            shown.add(Calendar.MONTH, -1);
        }
        // Cell (0,0) now belongs to the month before, and tapping it steps the title back.
        tap(grid(select), cellCentre(grid(select), 0, 0));
        shown.add(Calendar.MONTH, -1);
        assertEquals(shown.get(Calendar.YEAR) + "年" + (shown.get(Calendar.MONTH) + 1) + "月", title(select));

        // This first of the month is at least three months back, well over 35 days, so the tip
        // refuses it.
        tap(grid(select), dayCentre(grid(select), shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), 1));
        assertEquals("不能选择35天之前的日期", tip(select));
        assertFalse(select.isFinishing());
    }

    /** Drags a wheel by whole items: positive steps drag up, towards the next item. */
    private static void drag(WheelView wheel, int steps) {
        // The item height is 18*2 density-independent pixels converted to pixels; at density 1.5
        // that is 54 px.
        float item = 18 * 2 * wheel.getResources().getDisplayMetrics().density;
        long down = SystemClock.uptimeMillis();
        touch(wheel, MotionEvent.ACTION_DOWN, 20, 200, down, down);
        // Negative steps move the finger down, towards earlier items. The extra pixel per step
        // puts the drag just past a whole item.
        touch(wheel, MotionEvent.ACTION_MOVE, 20, 200 - steps * (item + 1), down, down + 50);
        touch(wheel, MotionEvent.ACTION_UP, 20, 200 - steps * (item + 1), down, down + 60);
    }

    @Test
    public void cycleLengthPickerOpensAtTheFieldAndWritesThePick() {
        config().edit().putInt("cycleday", 28).commit();
        SettingActivity settings = startSettings();
        assertEquals("28", text(settings, R.id.etCycleDay));

        settings.findViewById(R.id.etCycleDay).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView tens = (WheelView) picker.findViewById(R.id.shiW);
        WheelView ones = (WheelView) picker.findViewById(R.id.geW);
        assertEquals("请选择月经周期：单位(天)", text(picker, R.id.weight_title));
        // Traced with 28: the tens wheel's item i shows the digit i+1 and the ones wheel's item i
        // shows i, so 28 opens at items 1 and 8. The drags move them to items 0 and 5, which gives
        // 15.
        assertEquals(1, tens.getCurrentItem());
        assertEquals(8, ones.getCurrentItem());
        drag(tens, -1);
        drag(ones, -3);
        picker.findViewById(R.id.btn_weight_sure).performClick();
        assertEquals("15", text(settings, R.id.etCycleDay));
        assertFalse(picker.isShowing());

        settings.findViewById(R.id.etCycleDay).performClick();
        picker = ShadowDialog.getLatestDialog();
        drag((WheelView) picker.findViewById(R.id.geW), 2);
        // Cancel discards the drag and leaves the field as it was.
        picker.findViewById(R.id.btn_weight_cancel).performClick();
        assertEquals("15", text(settings, R.id.etCycleDay));
        assertFalse(picker.isShowing());
    }

    @Test
    public void periodLengthPickerOpensAtTheFieldAndWritesThePick() {
        config().edit().putInt("cyclespan", 5).commit();
        SettingActivity settings = startSettings();

        settings.findViewById(R.id.etCycleSpan).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView wheel = (WheelView) picker.findViewById(R.id.geW);
        assertEquals("请选择行经天数：单位(天)", text(picker, R.id.weight_title));
        // Items start at 1, so 5 days opens at item 4. Dragging by two reaches item 6, which is 7
        // days.
        assertEquals(4, wheel.getCurrentItem());
        drag(wheel, 2);
        picker.findViewById(R.id.btn_weight_sure).performClick();
        assertEquals("7", text(settings, R.id.etCycleSpan));

        settings.findViewById(R.id.etCycleSpan).performClick();
        picker = ShadowDialog.getLatestDialog();
        drag((WheelView) picker.findViewById(R.id.geW), -1);
        picker.findViewById(R.id.btn_weight_cancel).performClick();
        assertEquals("7", text(settings, R.id.etCycleSpan));
    }

    @Test
    public void saveNeedsEveryFieldAndBackCancels() {
        SettingActivity settings = startSettings();
        ((TextView) settings.findViewById(R.id.etCycleDay)).setText("30");
        ((TextView) settings.findViewById(R.id.etCycleSpan)).setText("6");
        // Without a date the save is refused with a toast. Nothing is stored and the screen stays
        // open.
        settings.findViewById(R.id.btnOk).performClick();
        assertEquals("请完善设置信息", ShadowToast.getTextOfLatestToast());
        assertTrue(config().getAll().isEmpty());
        assertFalse(settings.isFinishing());

        // A hand-made SelectDate answer; month 10 is 0-based.
        Intent date = new Intent().putExtra("year", 2026).putExtra("month", 10).putExtra("day", 20);
        shadowOf(settings).receiveResult(askDate(settings).intent, Activity.RESULT_OK, date);
        settings.findViewById(R.id.btnOk).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        assertEquals(2026, config().getInt("year", 0));
        assertEquals(10, config().getInt("month", -1));
        assertEquals(20, config().getInt("day", 0));
        assertEquals(30, config().getInt("cycleday", 0));
        assertEquals(6, config().getInt("cyclespan", 0));
        // The preference read here defaults to true, so reading false proves the forecast flag was
        // written, with its switch left off.
        assertFalse(config().getBoolean("forecast", true));

        SettingActivity other = startSettings();
        // Back ends with RESULT_CANCELED.
        other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertTrue(other.isFinishing());
    }

    @Test
    public void savedSettingsRebuildTheCalendar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing has been saved yet, so MainActivity has asked for settings. They are stored
        // directly before RESULT_OK is delivered.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        MenstruatCycleCalendarView view = (MenstruatCycleCalendarView) main.findViewById(R.id.calendar);
        saveSettings(view.getYear(), view.getMonth(), 10, 30, 3);

        // On RESULT_OK the calendar is rebuilt from the stored values. A 3-day period from day 10
        // covers days 10 to 12.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());
        assertEquals("WhiteCell", cellKind(view, 9));
        assertEquals("MenstruatCell", cellKind(view, 10));
        assertEquals("MenstruatCell", cellKind(view, 12));
        assertEquals("WhiteCell", cellKind(view, 13));
    }

    private static void mark(Calendar day) {
        // Stores one marked day, with the 0-based month, as a row in the database.
        MarkItem mark = new MarkItem();
        mark.year = day.get(Calendar.YEAR);
        mark.month = day.get(Calendar.MONTH);
        mark.day = day.get(Calendar.DATE);
        mark.isMenstruat = 1;
        new CoreDBManager(app()).addMark(mark);
    }

    /** Marks a period of two days that starts daysAgo days back. */
    private static void period(Calendar base, int offset) {
        // Cloning leaves the caller's base Calendar unmoved. Each call marks base plus offset and
        // the day after.
        Calendar day = (Calendar) base.clone();
        day.add(Calendar.DATE, offset);
        mark(day);
        day.add(Calendar.DATE, 1);
        mark(day);
    }

    private static int switchImage(SettingActivity settings) {
        return shadowOf(settings.findViewById(R.id.btnSwtichForecast).getBackground()).getCreatedFromResId();
    }

    @Test
    public void forecastAveragesTheCyclesBetweenMarkedPeriods() {
        Calendar base = new GregorianCalendar(2026, 0, 3);
        // Periods at 0 and 28 give only one gap, so turning the forecast on is refused: a toast,
        // the switch stays off and the average stays empty.
        period(base, 0);
        period(base, 28);

        SettingActivity settings = startSettings();
        settings.findViewById(R.id.btnSwtichForecast).performClick();
        assertEquals("还没两个生理周期", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.peroid_switch_off, switchImage(settings));
        assertEquals("", text(settings, R.id.tvAverage));

        // A third period at 58 adds a gap of 30, and the average of 28 and 30 is 29. A further
        // click switches the forecast off and empties the average.
        period(base, 58);
        settings.findViewById(R.id.btnSwtichForecast).performClick();
        assertEquals("29", text(settings, R.id.tvAverage));
        assertEquals(R.drawable.peroid_switch_on, switchImage(settings));

        settings.findViewById(R.id.btnSwtichForecast).performClick();
        assertEquals("", text(settings, R.id.tvAverage));
        assertEquals(R.drawable.peroid_switch_off, switchImage(settings));
    }

    @Test
    public void forecastKeepsAPeriodWholeAcrossTheAutumnClockChange() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // Clocks go back on 25 October 2026, so the marked 25th and 26th are 25 hours apart.
            Calendar base = new GregorianCalendar(2026, 8, 26);
            // Periods at 0, 29 and 57 give gaps of 29 and 28. The second period's two days
            // straddle the 25-hour day and must still count as one period. The mean, 28.5, shows
            // as 28.
            period(base, 0);
            period(base, 29);
            period(base, 57);
            SettingActivity settings = startSettings();
            settings.findViewById(R.id.btnSwtichForecast).performClick();
            assertEquals("28", text(settings, R.id.tvAverage));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
