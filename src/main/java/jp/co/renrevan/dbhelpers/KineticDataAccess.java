/*
 * Stores and reads news stories, their per-member read status and kinetic measurement records
 * through the inherited database field. save writes an unread archive row and then the story;
 * update marks that row read. deleteEntries and getEntries both act on the member value held in
 * HTTPHelper.NEWS_READER, so that value must be set before they are called. The measurement
 * methods insert one record from an 11-item list, list all records newest date first, and delete
 * by row ID.
 */
package jp.co.renrevan.dbhelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import jp.co.renrevan.customrss.Feed;
import jp.co.renrevan.customrss.FeedMessage;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.models.DataMeasurementRecords;
import jp.co.renrevan.models.DataMeasurementValues;
import jp.co.renrevan.models.NewsEntry;

public class KineticDataAccess extends KineticDBWrapper {

	/**
	 * Placeholders are the code first and the member second, so argument arrays must list the news
	 * ID before the member ID.
	 */
	private static final String WHERE_CRITERIA = DBHelper.NEWS_CODE+" =? AND "+DBHelper.MEMBER_ID+" =?";
	private static final String WHERE_MEMBERID = DBHelper.MEMBER_ID+" =?";
	private static final String   WHERE_NEWSCODE = DBHelper.NEWS_CODE+" =?";
	private static final String WHERE_MEASUREID = DBHelper.MEASUREMENTID+" =?";


	// CONSTRUCTOR
	public KineticDataAccess(Context context) {
		super(context);
	}

	// CRUD Operation: Create News Entry
	public long save(String uid, NewsEntry newsEntry){

		ContentValues values = new ContentValues(); //Use to map attributes
		values.put(DBHelper.MEMBER_ID, uid); //COLUMN, VALUES()
		values.put(DBHelper.NEWS_CODE, newsEntry.getNewsID());
		values.put(DBHelper.NEWS_TITLE, newsEntry.getTitle());
		values.put(DBHelper.NEWS_PUBDATE, newsEntry.getDate());
		// getUri() must not return null, or toString throws before anything is inserted.
		values.put(DBHelper.NEWS_LINK, newsEntry.getUri().toString());
		values.put(DBHelper.NEWS_DESCRIPTION, newsEntry.getSummary());
		values.put(DBHelper.NEWS_DETAILS, newsEntry.getNewsDetails());
		// The archive row is inserted before the story and its result is not checked, so it
		// remains even if the news insert below returns -1.
		saveStatus(uid, newsEntry.getNewsID(), newsEntry.getNewsPriority());
		return database.insert(DBHelper.NEWS_TABLE, null, values);
	}

	// CRUD Operation: Create News Status (unread)
	public long saveStatus(String memID, String newsID, String priority){

		ContentValues values = new ContentValues();
		values.put(DBHelper.MEMBER_ID, memID);
		values.put(DBHelper.NEWS_CODE, newsID);
		// Every new archive row starts unread.
		values.put(DBHelper.NEWS_READ_STATUS, "0");
		values.put(DBHelper.NEWS_PRIORITY, priority);
		return database.insert(DBHelper.NEWS_ARCHIVE, null, values);
	}

	public long update(String memID, String newsID){

		ContentValues values = new ContentValues();
		values.put(DBHelper.NEWS_READ_STATUS, "1");
		// Returns the number of archive rows changed: 1 per matching row, or 0 when no row has
		// that member and code.
		long temp = database.update(DBHelper.NEWS_ARCHIVE, values,
				WHERE_CRITERIA, new String[]{newsID, memID});


		System.out.println("UPDATE RESULIT: "+ temp);
		return temp;
	}



	public int deleteEntries(){
		System.out.println("DELETING ARCHIVE....");
		System.out.println("NEWSREADER:"+ HTTPHelper.NEWS_READER);
		// Archive rows are removed first and their count is discarded; the returned value counts
		// only TBLNEWS rows.
		database.delete(DBHelper.NEWS_ARCHIVE, WHERE_MEMBERID, new String[]{String.valueOf(HTTPHelper.NEWS_READER)});


		System.out.println("DELETING NEWS ENTRIES....");
		System.out.println("NEWSREADER:"+ HTTPHelper.NEWS_READER);
		return database.delete(DBHelper.NEWS_TABLE, WHERE_MEMBERID, new String[]{String.valueOf(HTTPHelper.NEWS_READER)});

	}



	public Feed getEntries(){
		// The uppercase names match the lowercase columns because SQLite identifiers ignore case.
		// GROUP BY N.CODE leaves one row per code, so a story saved twice yields one message.
		// Codes are TEXT, so "10" sorts before "9".
		String RAW_QUERY = "SELECT N.CODE, N.TITLE, N.PUBDATE, N.LINK, N.DESCRIPTION, N.DETAILS, A.STATUS, A.PRIORITY FROM TBLNEWS N INNER JOIN TBLNEWSARCHIVE A ON N.CODE = A.CODE AND N.MEMBERID = A.MEMBERID WHERE N.MEMBERID = ? GROUP BY N.CODE ORDER BY N.CODE ASC";
		// Only the message list is filled; every other Feed field stays null.
		Feed item = new Feed(null,null,null,null,null,null,null,null,null);
		Cursor c = database.rawQuery(RAW_QUERY, new String[]{String.valueOf(HTTPHelper.NEWS_READER)});
		while(c.moveToNext())
		{
			FeedMessage message = new FeedMessage();
			message.setNewsID(c.getString(0));
			message.setTitle(c.getString(1));
			message.setPubDate(c.getString(2));
			message.setLink(c.getString(3));
			message.setDescription(c.getString(4));
			message.setDetails(c.getString(5));
			message.setStatus(c.getString(6));
			message.setPriority(c.getString(7));
			item.getMessages().add(message);
		}
		c.close();
		return item;
	}

	//CRUD CREATE
	public long saveMeasurement(ArrayList<String> arrayList){

		ContentValues values = new ContentValues(); //Use to map attributes
		// Index 0 is the date, then each site follows as a right/left pair: 1 and 2 scalene, 3 and
		// 4 side chest, up to 9 and 10 medial. The list therefore needs at least 11 items, or get
		// throws IndexOutOfBoundsException.
		values.put(DBHelper.MEASURE_DATE, 	arrayList.get(0)); //COLUMN, VALUES()
		values.put(DBHelper.SCALENE_R, arrayList.get(1));
		values.put(DBHelper.SCALENE_L, arrayList.get(2));
		values.put(DBHelper.SIDECHEST_R, arrayList.get(3));
		values.put(DBHelper.SIDECHEST_L,arrayList.get(4));
		values.put(DBHelper.SNUFFBOX_R, arrayList.get(5));
		values.put(DBHelper.SNUFFBOX_L, arrayList.get(6));
		values.put(DBHelper.LIGAMENT_R,  arrayList.get(7));
		values.put(DBHelper.LIGAMENT_L,  arrayList.get(8));
		values.put(DBHelper.MEDIAL_R,		arrayList.get(9));
		values.put(DBHelper.MEDIAL_L,		arrayList.get(10));

		return database.insert(DBHelper.MEASUREMENTS_DATA, null, values);
	}

	//CRUD READ
	public DataMeasurementRecords getMeasurementRecords(){
		// Columns are selected in the index order the setters read below, 0 to 11; MEASUREMENTDATE
		// is TEXT, so the descending order is string order of the stored dates.
		String RAW_QUERY = "SELECT ID,MEASUREMENTDATE,SCALENERIGHT,SCALENELEFT," +
				"SIDECHESTRIGHT,SIDECHESTLEFT,SNUFFBOXRIGHT,SNUFFBOXLEFT," +
				"LIGAMENTRIGHT,LIGAMENTLEFT,MEDIALRIGHT,MEDIALLEFT FROM TBLMEASUREMENTS ORDER" +
				" BY MEASUREMENTDATE DESC";
		DataMeasurementRecords records = new DataMeasurementRecords();
		Cursor c = database.rawQuery(RAW_QUERY, null);
		while(c.moveToNext())
		{
			DataMeasurementValues record = new DataMeasurementValues();
			record.setMEASUREMENT_ID(c.getString(0));
			record.setMEASUREMENT_DATE(c.getString(1));
			record.setSCALENERIGHT(c.getString(2));
			record.setSCALENELEFT(c.getString(3));
			record.setSIDECHESTRIGHT(c.getString(4));
			record.setSIDECHESTLEFT(c.getString(5));
			record.setSNUFFBOXRIGHT(c.getString(6));
			record.setSNUFFBOXLEFT(c.getString(7));
			record.setLIGAMENTRIGHT(c.getString(8));
			record.setLIGAMENTLEFT(c.getString(9));
			record.setMEDIALRIGHT(c.getString(10));
			record.setMEDIALLEFT(c.getString(11));
			records.getRecords().add(record);
		}
		c.close();
		return records;
	}

	public int deleteMeasurementRecord(String measurementID)
	{
		// Returns how many rows were deleted, 0 for an unknown ID; a null ID is bound through
		// String.valueOf as the text "null", not SQL NULL.
		return database.delete(DBHelper.MEASUREMENTS_DATA, WHERE_MEASUREID, new String[]{String.valueOf(measurementID)});

	}


}
