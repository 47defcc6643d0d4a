/*
 * Opens the app database file under a fixed name and version, then passes each settings and mark
 * call straight to a CoreDBProvider and returns its result unchanged; close releases the
 * underlying helper.
 */
package com.evronia.cycleccalendar.database;

import android.content.Context;

import java.util.List;

public class CoreDBManager {

	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "exbook.db";

	private ICoreDBProvider coreDBProvider;

	/**
	 * Building the manager does not open the file yet; the helper opens or creates it on the first
	 * read or write.
	 */
	public CoreDBManager(Context context) {
		coreDBProvider = new CoreDBProvider(context, DB_NAME, null, DB_VERSION);
	}

	public long addConfig(Config config) {
		return coreDBProvider.addConfig(config);
	}

	public boolean updateConfig(Config config) {
		return coreDBProvider.updateConfig(config);
	}

	public Config queryConfig() {
		return coreDBProvider.queryConfig();
	}

	public boolean delMark(long markId) {
		return coreDBProvider.delMark(markId);
	}

	public boolean updateMark(MarkItem markItem) {
		return coreDBProvider.updateMark(markItem);
	}

	public long addMark(MarkItem markItem) {
		return coreDBProvider.addMark(markItem);
	}

	public List<MarkItem> queryAllMarkItems() {
		return coreDBProvider.queryAllMarkItems();
	}

	public void close() {
		coreDBProvider.close();
	}
}
