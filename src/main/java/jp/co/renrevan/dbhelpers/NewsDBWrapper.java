/*
 * The constructor takes a writable database from DBHelper.getHelper, and subclasses then work
 * through the protected field.
 */
package jp.co.renrevan.dbhelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the shared database for NewsDataAccess.
 */
public class NewsDBWrapper {

	protected SQLiteDatabase database;

	public NewsDBWrapper(Context context) {
		database = DBHelper.getHelper(context).getWritableDatabase();
	}
}
