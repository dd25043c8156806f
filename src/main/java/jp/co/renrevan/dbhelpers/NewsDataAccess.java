/*
 * Reads and writes the news tables: save stores a story plus an unread archive row for the given
 * member, and update marks that row read. deleteEntries clears both tables for the member in
 * HTTPHelper.NEWS_READER. getEntries joins them back into a Feed of messages for that member. All
 * queries go through the database field inherited from the parent wrapper.
 */
package jp.co.renrevan.dbhelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jp.co.renrevan.customrss.Feed;
import jp.co.renrevan.customrss.FeedMessage;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.models.NewsEntry;

public class NewsDataAccess extends NewsDBWrapper {

	/**
	 * Bound with the news code first and the member ID second, matching the array built in update.
	 */
	private static final String WHERE_CRITERIA = DBHelper.NEWS_CODE+" =? AND "+DBHelper.MEMBER_ID+" =?";
	private static final String WHERE_MEMBERID = DBHelper.MEMBER_ID+" =?";
	private static final String   WHERE_NEWSCODE = DBHelper.NEWS_CODE+" =?";
	

	// CONSTRUCTOR
	public NewsDataAccess(Context context) {
		super(context);
	}
	
	// CRUD Operation: Create
	public long save(String uid, NewsEntry newsEntry){
			
		ContentValues values = new ContentValues(); //Use to map attributes
		values.put(DBHelper.MEMBER_ID, uid); //COLUMN, VALUES()
		values.put(DBHelper.NEWS_CODE, newsEntry.getNewsID());
		values.put(DBHelper.NEWS_TITLE, newsEntry.getTitle());
		values.put(DBHelper.NEWS_PUBDATE, newsEntry.getDate());
		values.put(DBHelper.NEWS_LINK, newsEntry.getUri().toString());
		values.put(DBHelper.NEWS_DESCRIPTION, newsEntry.getSummary());
		values.put(DBHelper.NEWS_DETAILS, newsEntry.getNewsDetails());
		// Runs before the news insert and its result is not checked, so a failed story insert
		// still leaves an unread archive row behind.
		saveStatus(uid, newsEntry.getNewsID(), newsEntry.getNewsPriority());
		return database.insert(DBHelper.NEWS_TABLE, null, values);
	}
	
	// CRUD Operation: Create status (unread)
	public long saveStatus(String memID, String newsID, String priority){
		
		ContentValues values = new ContentValues();
        values.put(DBHelper.MEMBER_ID, memID);
		values.put(DBHelper.NEWS_CODE, newsID);
		values.put(DBHelper.NEWS_READ_STATUS, "0");
		values.put(DBHelper.NEWS_PRIORITY, priority);
		return database.insert(DBHelper.NEWS_ARCHIVE, null, values);
	}
	
	public long update(String memID, String newsID){
		
		ContentValues values = new ContentValues();
		values.put(DBHelper.NEWS_READ_STATUS, "1");
		long temp = database.update(DBHelper.NEWS_ARCHIVE, values, 
				WHERE_CRITERIA, new String[]{newsID, memID});
		
		
		System.out.println("UPDATE RESULIT: "+ temp);
		return temp;
	}
	
	public int deleteEntries(){
		System.out.println("DELETING ARCHIVE....");
		System.out.println("NEWSREADER:"+ HTTPHelper.NEWS_READER);
		// Both deletes filter on the same member value; the archive count is dropped and only the
		// TBLNEWS count is returned.
		database.delete(DBHelper.NEWS_ARCHIVE, WHERE_MEMBERID, new String[]{String.valueOf(HTTPHelper.NEWS_READER)});
		

		System.out.println("DELETING NEWS ENTRIES....");
		System.out.println("NEWSREADER:"+ HTTPHelper.NEWS_READER);
		return database.delete(DBHelper.NEWS_TABLE, WHERE_MEMBERID, new String[]{String.valueOf(HTTPHelper.NEWS_READER)});
		
	}
	

	
	public Feed getEntries(){
		// The inner join drops stories with no archive row for the same member and code, and GROUP
		// BY collapses duplicate codes into one message each.
		String RAW_QUERY = "SELECT N.CODE, N.TITLE, N.PUBDATE, N.LINK, N.DESCRIPTION, N.DETAILS, A.STATUS, A.PRIORITY FROM TBLNEWS N INNER JOIN TBLNEWSARCHIVE A ON N.CODE = A.CODE AND N.MEMBERID = A.MEMBERID WHERE N.MEMBERID = ? GROUP BY N.CODE ORDER BY N.CODE ASC";
		Feed item = new Feed(null,null,null,null,null,null,null,null,null);
		// String.valueOf turns NEWS_READER into the bound text; a null value would bind as "null"
		// and match no member.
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


	
}
