/*
 * Converts a JSON array of news objects into a Feed with one FeedMessage per element, taking the
 * title, importance, detail URL and read type from each object. The Feed header is always empty,
 * and every message gets its ID from a counter.
 */
package jp.co.renrevan.customrss;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONNewsParser {
 
 
    // names of the XML tags
    static final String CHANNEL = "channel";
    static final String PUB_DATE = "pubDate";
    static final String DESCRIPTION = "description";
    static final String LINK = "link";
    static final String TITLE = "title";
    static final String ITEM = "item";
    static final String LANGUAGE = "language";
    static final String COPYRIGHT = "copyright";
    static final String AUTHOR = "author";
    static final String GUID = "guid";
    static final String STATUS = "status";
    static final String PRIORITY = "read_importance";
    static final String NEWSID = "news_code";

    JSONObject jObject;
    JSONArray jsonArray;
    ArrayList<HashMap<String, String>> jsonList;


    /**
     * Static, so IDs continue across instances and calls: a first call with two elements assigns
     * "1" and "2", and the next starts at "3".
     */
    private static int newsIDCounter = 1;
    
    public Feed readFeed(JSONArray jArray){
    	
    	//initialize RSS fields
        String description = "";
        String title = "";
        String link = "";
        String language = "";
        String copyright = "";
        String pubdate = "";
        String newsCode = "";
        String status = "";
        String priority = "";
    	Feed feed = new Feed(title, link, description, language, copyright, pubdate, newsCode, status, priority);
    	
    	try {    		
			for ( int i = 0; i < jArray.length(); i++) {
				// Kept in a field, so after the call it holds the last object read.
				jObject = jArray.getJSONObject(i);
				FeedMessage message = new FeedMessage();
				
				//assign extracted values to FeedMessage
				message.setTitle(jObject.getString("title"));
				// getString throws JSONException when a key is missing, which ends the loop.
				message.setPriority(jObject.getString("importance"));
				message.setLink(jObject.getString("news_detail_url"));
				message.setStatus(jObject.getString("read_type"));
				newsCode = String.valueOf(newsIDCounter);
                message.setNewsID(newsCode);
                newsIDCounter++;
                
				//Add to list
                feed.getMessages().add(message);
			}
		} catch (JSONException e) {
			// A failure is only printed; the returned feed still holds the messages added before
			// it.
			e.printStackTrace();
		}
		
		return feed;
    }
    
}
