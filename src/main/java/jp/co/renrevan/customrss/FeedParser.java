/*
 * Downloads an RSS document from the URL given at construction and turns it into a Feed with one
 * FeedMessage per item. readFeed streams the XML through a pull parser and copies the text of
 * known tags into local strings. The first item start tag freezes the values read so far into the
 * Feed header, and each item end tag copies the current values into a new message. Items without
 * an ID or priority get generated ones.
 */
package jp.co.renrevan.customrss;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedParser {
    final URL url;
 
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
    
    /**
     * Static, so generated IDs keep rising across all instances and calls: three ID-less items in
     * one feed get "1", "2" and "3", and the next feed's first such item gets "4".
     */
    private static int newsIDCounter = 1;
    private String text;
    private XmlPullParserFactory factory;
    
    //initialize RSS feed url in constructor
    public FeedParser(String feedUrl) {
        // A malformed address surfaces as an unchecked RuntimeException, so construction throws no
        // checked exception.
        try {
            this.url = new URL(feedUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public Feed readFeed() throws IOException {
        // Get address of feed
        URLConnection uc = url.openConnection();
        
        // open the feed stream
        InputStream in = uc.getInputStream();
        
        Feed feed = null;
        // True until the first item opens; while it is true, the tags read belong to the channel
        // itself.
        boolean isFeedHeader = true;
        
        //initialize RSS fields
        boolean isComplete = false;
        // These locals collect tag text as it is read and are shared by the channel header and
        // every item; an item's message takes whatever values they hold when its end tag arrives.
        String description = "";
        String title = "";
        String link = "";
        String language = "";
        String copyright = "";
        String pubdate = "";
        String guid = "";
        String newsCode = "";
        String status = "";
        String priority = "";
        
        try {
            factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name, so prefixed tags match on the
            // part after the prefix.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(in, null);
            int eventType = parser.getEventType();
            
            //loop through and parse RSS fields
            while (eventType != XmlPullParser.END_DOCUMENT && isComplete==false) {
                String name = parser.getName();  
                switch (eventType){
                     case XmlPullParser.START_TAG:
                         if ((name.equalsIgnoreCase(ITEM))){
                             // RSS feed title
                             if (isFeedHeader) {
                                 isFeedHeader = false;
                                 // Built once, from the channel-level title, link, description and
                                 // other values read before the first item.
                                 feed = new Feed(title, link, description, language, copyright, pubdate, newsCode, status, priority);
                             }
                         }
                         else{
                             if (name.equals(TITLE)){
                                 // nextText reads the element's text and leaves the parser on its
                                 // end tag, which the following next() steps past, so field end
                                 // tags never reach the switch.
                                 title = parser.nextText();
                             }
                             if (name.equals(LINK)){
                                 link = parser.nextText();
                             }
                             if (name.equals(DESCRIPTION)){
                                 description = parser.nextText();
                             }
                             if (name.equals(PUB_DATE)){
                                 pubdate = parser.nextText();
                             }
                             if (name.equals(GUID)){
                                 guid = parser.nextText();
                             }
                             if (name.equals(NEWSID)){
                                 newsCode = parser.nextText();
                             }
                             if (name.equals(STATUS)){
                                 status = parser.nextText();
                             }
                             if (name.equals(PRIORITY)){
                                 priority = parser.nextText();
                             }
                         }
                              
                         break;
                  
                     case XmlPullParser.END_TAG:
                         // Closing the channel ends the loop even if more content follows.
                         if (name.equalsIgnoreCase(CHANNEL)){
                             isComplete=true;
                         }
                         else if (name.equalsIgnoreCase(ITEM)){
                             isComplete=false;
                             // create a new instance of message
                             FeedMessage message = new FeedMessage();
                             //set all extracted Item values to FeedMessage instance 
                             message.setDescription(description);
                             message.setGuid(guid);
                             message.setLink(link);
                             message.setTitle(title);
                             
                             // generate a news ID when the item has none
                             if(newsCode.equals(null) || newsCode.length()==0){
                                 // With no news code, take the shared counter and advance it, then
                                 // clear the local so the next item also reads as missing.
                                 newsCode = String.valueOf(newsIDCounter);
                                 message.setNewsID(newsCode);
                                 newsCode ="";
                                 newsIDCounter++;
                             } else {
                                 message.setNewsID(newsCode);
                             }
                             
                             message.setStatus(status);
                             
                             message.setPubDate(pubdate);
                             // pick a random priority (1-3) when the item has none
                             if(priority.equals(null) || priority.length()==0){
                             	Random gen = new Random();
                             	// nextInt(3) yields 0 to 2, so the priority is 1, 2 or 3.
                             	int num = gen.nextInt(3) + 1;
                             	priority = String.valueOf(num);
                             	message.setPriority(priority);
                             	priority = "";
                             } else {
                             	message.setPriority(priority);
                             }
                             
                             //Add to list
                             feed.getMessages().add(message);
                             
                             //go back to start tag
                             eventType = parser.next();
                             // Skips the shared next() below, which has already been done.
                             continue;
                         }
                         
                         break; 
                   }         
                
                eventType = parser.next(); 
            }
        } catch (XmlPullParserException e) {
            // Malformed XML is rethrown unchecked; only I/O failures leave as IOException.
            throw new RuntimeException(e);
        } finally {
            in.close();
        }
        
        // Null when the document has no item tag, since the Feed is only created at the first one.
        return feed;
    }
     
}
