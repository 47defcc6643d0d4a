/*
 * Copies Config and MarkItem objects to and from rows of the setting and mark tables through a
 * CoreDatabase helper. Write methods fill ContentValues from the object's fields, get a writable
 * database and insert, update or delete. Read methods query every column and copy cursor values by
 * position. Exceptions from opening the database or running a statement are caught and printed, so
 * callers get -1, false or null rather than a throw.
 */
package com.evronia.cycleccalendar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CoreDBProvider implements ICoreDBProvider {

	private CoreDatabase coreDatabase;

	public CoreDBProvider(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		coreDatabase = new CoreDatabase(context, name, factory, version);
	}

	@Override
	public long addConfig(Config config) {
		// Stays -1 if anything in the try fails, including a null config whose field read throws;
		// on success it becomes the new row id, which SQLite assigns because rowId is left unset.
		long result = -1;
		try {
			ContentValues values = new ContentValues();
			values.put(CoreDatabase.COLUMN_NAME_LastMensesDay,
					config.lastMensesDay);
			values.put(CoreDatabase.COLUMN_NAME_LastMensesMonth,
					config.lastMensesMonth);
			values.put(CoreDatabase.COLUMN_NAME_LastMensesYear,
					config.lastMensesYear);
			values.put(CoreDatabase.COLUMN_NAME_PASSWORD, config.password);
			values.put(CoreDatabase.COLUMN_NAME_MenstruatCycleLen,
					config.MenstruatCycleLen);
			values.put(CoreDatabase.COLUMN_NAME_MenstruationLen,
					config.MenstruationLen);

			SQLiteDatabase db = coreDatabase.getWritableDatabase();
			result = db.insert(CoreDatabase.TABLE_SETTING, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean updateConfig(Config config) {
		// Unlike addConfig, a null argument is rejected before the try and reaches the caller as
		// an exception.
		if (config == null)
			throw new NullPointerException("config == null");

		ContentValues values = new ContentValues();
		values.put(CoreDatabase.COLUMN_NAME_PASSWORD, config.password);
		values.put(CoreDatabase.COLUMN_NAME_LastMensesYear,
				config.lastMensesYear);
		values.put(CoreDatabase.COLUMN_NAME_LastMensesMonth,
				config.lastMensesMonth);
		values.put(CoreDatabase.COLUMN_NAME_LastMensesDay,
				config.lastMensesDay);
		values.put(CoreDatabase.COLUMN_NAME_MenstruatCycleLen,
				config.MenstruatCycleLen);
		values.put(CoreDatabase.COLUMN_NAME_MenstruationLen,
				config.MenstruationLen);

		int result = 0;
		// Only the row whose rowId equals config.id changes, so the id must come from queryConfig
		// or addConfig; an unknown id updates nothing and gives false.
		String whereClause = CoreDatabase.COLUMN_NAME_ROWID + "=?";
		String[] whereArgs = { String.valueOf(config.id) };
		try {
			SQLiteDatabase db = coreDatabase.getWritableDatabase();
			result = db.update(CoreDatabase.TABLE_SETTING, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// True when at least one row matched; a caught exception leaves result at 0 and so also
		// gives false.
		return result > 0;
	}

	@Override
	public boolean delMark(long markId) {
		int result = 0;
		String whereClause = CoreDatabase.COLUMN_NAME_MARKID + "=?";
		String[] whereArgs = { String.valueOf(markId) };
		try {
			SQLiteDatabase db = coreDatabase.getWritableDatabase();
			// A missing id and a failure to open the database both return false, and the caller
			// cannot tell them apart.
			result = db.delete(CoreDatabase.TABLE_MARK, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result > 0;
	}

	@Override
	public boolean updateMark(MarkItem markItem) {
		if (markItem == null)
			throw new NullPointerException("markItem == null");

		ContentValues values = new ContentValues();
		values.put(CoreDatabase.COLUMN_NAME_YEAR, markItem.year);
		values.put(CoreDatabase.COLUMN_NAME_MONTH, markItem.month);
		values.put(CoreDatabase.COLUMN_NAME_DAY, markItem.day);
		values.put(CoreDatabase.COLUMN_NAME_ISMENSTRUAT, markItem.isMenstruat);
		values.put(CoreDatabase.COLUMN_NAME_XINQING, markItem.xinqing);

		int result = 0;
		String whereClause = CoreDatabase.COLUMN_NAME_MARKID + "=?";
		// markId must be an id returned by addMark or read back by queryAllMarkItems; any other
		// value matches no row and yields false.
		String[] whereArgs = { String.valueOf(markItem.markId) };
		try {
			SQLiteDatabase db = coreDatabase.getWritableDatabase();
			result = db.update(CoreDatabase.TABLE_MARK, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result > 0;
	}


	@Override
	public List<MarkItem> queryAllMarkItems() {
		List<MarkItem> markItemList = new ArrayList<MarkItem>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = coreDatabase.getReadableDatabase();
			cursor = db.query(CoreDatabase.TABLE_MARK, null, null, null, null, null, null);
			// A null cursor or a failed query gives null, while a mark table with no rows gives an
			// empty list.
			if (cursor == null)
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Columns are read by position, so this order must match the mark table's CREATE
		// statement: 0 markid, 1 year, 2 month, 3 day, 4 isMenstruat, 5 xinqing.
		while (cursor.moveToNext()) {
			MarkItem markItem = new MarkItem();
			markItem.markId = cursor.getLong(0);
			markItem.year = cursor.getInt(1);
			markItem.month = cursor.getInt(2);
			markItem.day = cursor.getInt(3);
			markItem.isMenstruat= cursor.getInt(4);
			markItem.xinqing = cursor.getInt(5);
			markItemList.add(markItem);
		}
		cursor.close();
		return markItemList;
	}

	@Override
	public Config queryConfig() {
		Config config = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = coreDatabase.getReadableDatabase();
			cursor = db.query(CoreDatabase.TABLE_SETTING, null, null, null, null, null, null);
			if (cursor == null)
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// 第0列是rowId，其余列按建表顺序排列
		if (cursor.moveToNext()) {
			config = new Config();
			config.id = cursor.getInt(0);
			config.password = cursor.getString(1);
			config.lastMensesYear = cursor.getInt(2);
			config.lastMensesMonth = cursor.getInt(3);
			config.lastMensesDay = cursor.getInt(4);
			config.MenstruatCycleLen = cursor.getInt(5);
			config.MenstruationLen = cursor.getInt(6);
		}
		cursor.close();
		return config;

	}

	@Override
	public long addMark(MarkItem markItem) {
		// As in addConfig, a null markItem throws inside the try and ends as -1 rather than an
		// exception.
		long result = -1;
		try {
			ContentValues values = new ContentValues();
			values.put(CoreDatabase.COLUMN_NAME_YEAR, markItem.year);
			values.put(CoreDatabase.COLUMN_NAME_MONTH, markItem.month);
			values.put(CoreDatabase.COLUMN_NAME_DAY, markItem.day);
			values.put(CoreDatabase.COLUMN_NAME_ISMENSTRUAT, markItem.isMenstruat);
			values.put(CoreDatabase.COLUMN_NAME_XINQING, markItem.xinqing);

			SQLiteDatabase db = coreDatabase.getWritableDatabase();
			result = db.insert(CoreDatabase.TABLE_MARK, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void close() {
		coreDatabase.close();
	}
}
