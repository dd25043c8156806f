package jp.co.renrevan.commons;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "IVPKF_LOG";
    // Error log table name
    private static final String ERR_TABLE = "errhandling";
    // Error log table column names
    private static final String KEY_ID = "id";
    private static final String TIMESTAMP = "timestamp";
    private static final String ACTIVITYLOG = "activity";


    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The ActivityLogger timestamp format sorts as text in time order, so a TEXT column is
        // enough.
        String CREATE_IVPTABLE = "CREATE TABLE " + ERR_TABLE + " ( "
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
                + TIMESTAMP + " TEXT, " 
                + ACTIVITYLOG + " TEXT )";
 
        // A failed CREATE is only printed, and later inserts then run against a missing table.
        try {
            db.execSQL(CREATE_IVPTABLE);
        } catch(SQLException e) {
            System.out.println(e.getMessage().toString());
        }
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + ERR_TABLE);
 
        // Create tables again
        onCreate(db);
    }

    // Adding new error log
    public void LogAct(ActivityLogger log) {
        Log.d("Log", log.toString());
 
        // Get a writable database as we will write to it.
        SQLiteDatabase db = this.getWritableDatabase();
 
        // The id is left out so SQLite assigns the next AUTOINCREMENT value.
        ContentValues values = new ContentValues();
        values.put(TIMESTAMP,  log.getTimestamp());
        values.put(ACTIVITYLOG,  log.getLog());
 
        // Inserting Row
        db.insert(ERR_TABLE, null, values);
        db.close(); // Closing database connection
    }

}
