/*
 * Names the setting and mark tables and their columns, and creates both tables the first time the
 * database file is opened. The provider builds its statements from these constants but reads query
 * results by column position. The column order in onCreate therefore has to stay in step with
 * those reads.
 */
package com.evronia.cycleccalendar.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CoreDatabase extends SQLiteOpenHelper {

	public static final String TABLE_SETTING = "setting";
	/**
	 * Declared INTEGER PRIMARY KEY, so it aliases SQLite's rowid and gets a value automatically
	 * when an insert leaves it out.
	 */
	public static final String COLUMN_NAME_ROWID = "rowId";
	public static final String COLUMN_NAME_PASSWORD = "password";
	public static final String COLUMN_NAME_LastMensesYear = "lastMensesYear";
	public static final String COLUMN_NAME_LastMensesMonth = "lastMensesMonth";
	public static final String COLUMN_NAME_LastMensesDay = "lastMensesDay";
	public static final String COLUMN_NAME_MenstruatCycleLen = "MenstruatCycleLen";
	public static final String COLUMN_NAME_MenstruationLen = "MenstruationLen";

	public static final String TABLE_MARK = "mark";
	public static final String COLUMN_NAME_MARKID = "markid";
	public static final String COLUMN_NAME_YEAR = "year";
	public static final String COLUMN_NAME_MONTH = "month";
	public static final String COLUMN_NAME_DAY = "day";
	public static final String COLUMN_NAME_ISMENSTRUAT = "isMenstruat";
	public static final String COLUMN_NAME_XINQING = "xinqing";

	public CoreDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs only when the helper opens a file that does not exist yet; editing these statements
	 * later does not change a database that is already installed.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 建表语句
		String sqlSetting = "CREATE TABLE " + TABLE_SETTING + " ("
				+ COLUMN_NAME_ROWID + " INTEGER PRIMARY KEY,"
				+ COLUMN_NAME_PASSWORD + " TEXT,"
				+ COLUMN_NAME_LastMensesYear + " integer not null,"
				+ COLUMN_NAME_LastMensesMonth + " integer not null,"
				+ COLUMN_NAME_LastMensesDay + " integer not null,"
				+ COLUMN_NAME_MenstruatCycleLen + " integer not null,"
				+ COLUMN_NAME_MenstruationLen+ " integer not null"
				+ ");";

		db.execSQL(sqlSetting);

		String sqlMark = "CREATE TABLE " + TABLE_MARK + " ("
				+ COLUMN_NAME_MARKID + " INTEGER PRIMARY KEY," + COLUMN_NAME_YEAR
				+ " integer not null," + COLUMN_NAME_MONTH + " integer not null,"
				+ COLUMN_NAME_DAY + " integer not null," + COLUMN_NAME_ISMENSTRUAT + " integer not null,"
				+ COLUMN_NAME_XINQING + " integer not null" + ");";
		db.execSQL(sqlMark);
	}

	/**
	 * Does nothing, so raising the version passed to the constructor leaves the existing tables as
	 * they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
