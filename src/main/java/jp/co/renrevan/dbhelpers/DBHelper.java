/*
 * Keeps one SQLiteOpenHelper per process for the database "IVPKF" at version 1. It creates three
 * tables: news stories, a per-member archive of read status and priority, and measurement records
 * holding a date and left/right text values for five sites. getHelper builds the helper lazily and
 * returns the same object afterwards. Writable connections get foreign-key enforcement on open. A
 * version change drops and rebuilds every table.
 */
package jp.co.renrevan.dbhelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	//General Settings - Specify database and version
	private static final String DATABASE_NAME = "IVPKF";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Created on the first getHelper call and reused afterwards; the Context passed on any later
	 * call is ignored.
	 */
	private static DBHelper instance = null;

	//NEWS-RELATED TABLES - Declare table and attributes here
	public static final String NEWS_TABLE = "TBLNEWS";
	public static final String NEWS_ID = "id";
	public static final String MEMBER_ID = "memberid";
	public static final String NEWS_CODE = "code";
	public static final String NEWS_TITLE = "title";
	public static final String NEWS_PUBDATE = "pubdate";
	public static final String NEWS_LINK = "link";
	public static final String NEWS_DESCRIPTION = "description";
	public static final String NEWS_DETAILS = "details";
	
	//NEWS-RELATED SUBTABLE - Declare subtable and attributes here
	public static final String NEWS_ARCHIVE = "TBLNEWSARCHIVE";
	/**
	 * Read state is stored as text: the data access classes insert "0" and set "1" once a story is
	 * marked read.
	 */
	public static final String NEWS_READ_STATUS = "status";
	public static final String NEWS_PRIORITY = "priority";
	
	//MEASUREMENTS DATA RECORDING
	public static final String MEASUREMENTS_DATA = "TBLMEASUREMENTS";
	public static final String MEASUREMENTID  = "id";
	public static final String MEASURE_DATE   = "measurementdate";
	public static final String SCALENE_L  = "scaleneleft";
	public static final String SCALENE_R  = "scaleneright";
	public static final String SIDECHEST_L  = "sidechestleft";
	public static final String SIDECHEST_R  = "sidechestright";
	public static final String SNUFFBOX_L  = "snuffboxleft";
	public static final String SNUFFBOX_R  = "snuffboxright";
	public static final String LIGAMENT_L  = "ligamentleft";
	public static final String LIGAMENT_R  = "ligamentright";
	public static final String MEDIAL_L  = "medialleft";
	public static final String MEDIAL_R  = "medialright";
	
	//TBL error handling
	public static final String ERROR_TABLE = "TBLERRHANDLING";
	
	
	
	//DATA TABLE CREATION
	String CREATE_NEWS_TABLE =
			"CREATE TABLE "+ NEWS_TABLE 
					+" ( "+NEWS_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
					   +MEMBER_ID +" TEXT, "
					   +NEWS_CODE  +" TEXT, "
					   +NEWS_TITLE+" TEXT, "
					   +NEWS_PUBDATE+" TEXT, "
					   +NEWS_LINK+" TEXT, "
					   +NEWS_DESCRIPTION+" TEXT, "
					   +NEWS_DETAILS+" TEXT)";
	
	/**
	 * One row per member and news code, holding read status and priority. Queries join it to
	 * TBLNEWS on the member and code columns.
	 */
	String CREATE_NEWS_ARCHIVE =
			"CREATE TABLE "+ NEWS_ARCHIVE 
					+" ( "+NEWS_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
					   +MEMBER_ID+" TEXT, "
					   +NEWS_CODE + " TEXT, "
					   +NEWS_READ_STATUS+" TEXT, "
					   +NEWS_PRIORITY+" TEXT)";
	
	//KINETIC MEASUREMENT DATA CREATION
	String CREATE_MEASUREMENTS_DATA =
			"CREATE TABLE "+ MEASUREMENTS_DATA
					+" ( "+MEASUREMENTID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
							   +MEASURE_DATE  +" TEXT, "
							   +SCALENE_L +" TEXT, "
							   +SCALENE_R +" TEXT, "
							   +SIDECHEST_L+" TEXT, "
							   +SIDECHEST_R+" TEXT, "
							   +SNUFFBOX_L+" TEXT, "
							   +SNUFFBOX_R+" TEXT, "
							   +LIGAMENT_L+" TEXT, "
							   +LIGAMENT_R+" TEXT, "
							   +MEDIAL_L+" TEXT, "
							   +MEDIAL_R+" TEXT)";
	

	/**
	 * Private, so getHelper is the only way to build one, which keeps a single helper per process.
	 */
	private DBHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and each build a
	 * separate helper.
	 */
	public static synchronized DBHelper getHelper(Context context){
		if (instance == null)
			instance = new DBHelper(context);
		return instance;
	}
	
	@Override
	public void onOpen(SQLiteDatabase db){
		super.onOpen(db);
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//NEWS-RELATED TABLES
		db.execSQL(CREATE_NEWS_TABLE);
		// The statements are plain CREATE TABLE, so they would fail if the tables already existed;
		// SQLiteOpenHelper calls this only when the database file is first created.
		db.execSQL(CREATE_NEWS_ARCHIVE);
		
		//KINETIC MEASUREMENT DATA 
		db.execSQL(CREATE_MEASUREMENTS_DATA);
	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//WHENEVER A CHANGE OCCURS
		//DECLARE THE TABLE(S) TO BE DROPPED HERE
		
		db.execSQL("DROP TABLE IF EXISTS "+ NEWS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS "+ NEWS_ARCHIVE);
		
		db.execSQL("DROP TABLE IF EXISTS "+ MEASUREMENTS_DATA);
		// The drops must come before onCreate because the CREATE statements have no IF NOT EXISTS;
		// as a result, every upgrade discards all stored news, archive rows and measurements.
		this.onCreate(db);
	}
}
