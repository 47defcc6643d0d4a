/*
 * Runs CoreDBManager against the Robolectric application context to check the settings row and the
 * mark rows. For each, it writes through the add methods, reads back, updates by id and checks the
 * boolean results. For marks it also deletes by id. Each test opens its own manager and closes it
 * at the end.
 */
package com.evronia.cycleccalendar;

import static com.evronia.cycleccalendar.TestSupport.app;
import static org.junit.Assert.*;

import com.evronia.cycleccalendar.database.Config;
import com.evronia.cycleccalendar.database.CoreDBManager;
import com.evronia.cycleccalendar.database.MarkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 14: CoreDBManager's settings row and marks over exbook.db. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void settingsRowIsAddedReadAndUpdated() {
        CoreDBManager db = new CoreDBManager(app());
        Config config = new Config();
        config.password = "p1";
        config.lastMensesYear = 2026;
        config.lastMensesMonth = 3;
        config.lastMensesDay = 14;
        config.MenstruatCycleLen = 31;
        config.MenstruationLen = 6;
        // addConfig returns the new row's id. It must be positive, and the assertions below
        // compare it with the id that queryConfig fills in.
        long id = db.addConfig(config);
        assertTrue(id > 0);

        Config read = db.queryConfig();
        assertEquals(id, read.id);
        assertEquals("p1", read.password);
        assertEquals(2026, read.lastMensesYear);
        assertEquals(3, read.lastMensesMonth);
        assertEquals(14, read.lastMensesDay);
        assertEquals(31, read.MenstruatCycleLen);
        assertEquals(6, read.MenstruationLen);

        read.lastMensesDay = 20;
        read.MenstruationLen = 4;
        // The update is matched on read.id, which came from the table. Both changed fields are
        // then read back through a fresh queryConfig each time.
        assertTrue(db.updateConfig(read));
        assertEquals(20, db.queryConfig().lastMensesDay);
        assertEquals(4, db.queryConfig().MenstruationLen);

        // A Config never read from the table has id 0 and matches no row.
        config.lastMensesDay = 1;
        assertFalse(db.updateConfig(config));
        // The failed update left the stored row alone, so the day is still the 20 from the earlier
        // update.
        assertEquals(20, db.queryConfig().lastMensesDay);
        db.close();
    }

    /**
     * Builds an unsaved mark. markId keeps its default, so the id comes only from addMark or is
     * set by hand before updateMark.
     */
    private static MarkItem mark(int year, int month, int day, int isMenstruat, int xinqing) {
        MarkItem mark = new MarkItem();
        mark.year = year;
        mark.month = month;
        mark.day = day;
        mark.isMenstruat = isMenstruat;
        mark.xinqing = xinqing;
        return mark;
    }

    @Test
    public void marksAreAddedUpdatedListedAndDeleted() {
        CoreDBManager db = new CoreDBManager(app());
        // Each add returns its own row id. The two ids must differ so that the later update and
        // delete can each target one row.
        long first = db.addMark(mark(2026, 0, 5, 1, 0));
        long second = db.addMark(mark(2026, 1, 9, 0, 4));
        assertNotEquals(first, second);

        MarkItem changed = mark(2026, 0, 6, 0, 8);
        // updateMark finds the row by markId. Here the first mark moves from day 5 to day 6 and
        // its other fields change to 0 and 8.
        changed.markId = first;
        assertTrue(db.updateMark(changed));

        List<MarkItem> marks = db.queryAllMarkItems();
        assertEquals(2, marks.size());
        // queryAllMarkItems' order is not relied on. a is whichever row has the first id, and b is
        // the other one.
        MarkItem a = marks.get(0).markId == first ? marks.get(0) : marks.get(1);
        MarkItem b = a == marks.get(0) ? marks.get(1) : marks.get(0);
        assertEquals(first, a.markId);
        assertEquals(6, a.day);
        assertEquals(0, a.isMenstruat);
        assertEquals(8, a.xinqing);
        assertEquals(second, b.markId);
        assertEquals(2026, b.year);
        assertEquals(1, b.month);
        assertEquals(9, b.day);
        assertEquals(4, b.xinqing);

        assertTrue(db.delMark(first));
        // A second delete of the same id matches no row and must return false.
        assertFalse(db.delMark(first));
        marks = db.queryAllMarkItems();
        assertEquals(1, marks.size());
        assertEquals(second, marks.get(0).markId);
        db.close();
    }
}
