/*
 * The constructor takes a writable database from DBHelper.getHelper, and subclasses then work
 * through the protected field.
 */
package jp.co.renrevan.dbhelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the shared database for KineticDataAccess.
 */
public class KineticDBWrapper {

	protected SQLiteDatabase database;

	public KineticDBWrapper(Context context) {
		database = DBHelper.getHelper(context).getWritableDatabase();
	}
}
