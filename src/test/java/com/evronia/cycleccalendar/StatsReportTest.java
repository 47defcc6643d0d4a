/*
 * Checks that starting MainActivity sends its open time to a local StatsServer, and that nothing
 * arrives when there is no active network. Before each test a server starts on a free port and the
 * "stats.report.url" property is pointed at it. AsyncTask work is made to run inline,
 * ActivityTracker's static "tracker" field is cleared and settings are saved. After each test the
 * server stops and the property gets back its earlier value.
 */
package com.evronia.cycleccalendar;

import static com.evronia.cycleccalendar.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.velviro.eval.ActivityTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stats.StatsServer;

/** Job 13: each start of MainActivity reports its open time to the stats server. */
@RunWith(RobolectricTestRunner.class)
public class StatsReportTest {
    /**
     * The server's handler runs on the HttpServer dispatcher thread while the test thread reads
     * this list, so a copy-on-write list is used.
     */
    private final List<String> received = new CopyOnWriteArrayList<String>();
    private HttpServer server;
    private String setting;

    @Before
    public void startServer() throws Exception {
        server = StatsServer.start(0, received);
        // The earlier value is kept so that stopServer can put it back for later tests.
        setting = System.getProperty("stats.report.url");
        // Port 0 in startServer gave a free port, so the real one is read back from the bound
        // address. The URL ends in the "stats=" key that StatsServer decodes.
        System.setProperty("stats.report.url", "http://127.0.0.1:" + server.getAddress().getPort()
                + "/ws/rest/Stats/cellphone?stats=");
        // The report runs where the task is started, so it has arrived when the start returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The tracker keeps what the first start gave it: each test starts a fresh one.
        Field tracker = ActivityTracker.class.getDeclaredField("tracker");
        tracker.setAccessible(true);
        tracker.set(null, null);
        // Month 10 is November (zero-based), the "cycleday" key gets 28 and the "cyclespan" key
        // gets 5.
        saveSettings(2026, 10, 1, 28, 5);
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.setProperty("stats.report.url", setting);
    }

    @Test
    public void startReportsTheOpenTime() {
        // The times taken before and after the start bracket the report. If the minute changes
        // during setup, the sent value still matches one of them.
        String before = ActivityTracker.format2(Calendar.getInstance().getTime());
        Robolectric.buildActivity(MainActivity.class).setup();
        String after = ActivityTracker.format2(Calendar.getInstance().getTime());

        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).equals(before) || received.get(0).equals(after));
        // The time is on the 24-hour clock.
        assertEquals("2026-12-16 14:05", ActivityTracker.format2(new GregorianCalendar(2026, 11, 16, 14, 5).getTime()));
    }

    @Test
    public void noNetworkNoReport() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ConnectivityManager network = (ConnectivityManager) controller.get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is set on the shadow before setup(), because the start, and with
        // it any report, happens inside setup().
        shadowOf(network).setActiveNetworkInfo(null);
        controller.setup();

        assertTrue(received.isEmpty());
    }
}
