/*
 * Lists the settings and mark operations that CoreDBManager calls, so the manager holds its store
 * through this type.
 */
package com.evronia.cycleccalendar.database;

import java.util.List;

public interface ICoreDBProvider {

	// 设置
	long addConfig(Config config);

	boolean updateConfig(Config config);

	Config queryConfig();

	// 标记
	boolean delMark(long markId);

	boolean updateMark(MarkItem markItem);

	long addMark(MarkItem markItem);

	List<MarkItem> queryAllMarkItems();

	void close();
}
