package jp.co.renrevan.customrss;

import java.util.ArrayList;
import java.util.List;

/**
 * A news feed: its header fields and its messages.
 */
public class Feed {

    final String title;
    final String link;
    final String description;
    final String language;
    final String copyright;
    final String pubDate;
    final String newsCode;
    final String status;
    final String priority;

    private final List<FeedMessage> entries = new ArrayList<FeedMessage>();

    public Feed(String title, String link, String description, String language, String copyright,
                String pubDate, String newsCode, String status, String priority) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.language = language;
        this.copyright = copyright;
        this.pubDate = pubDate;
        this.newsCode = newsCode;
        this.status = status;
        this.priority = priority;
    }

    public List<FeedMessage> getMessages() {
        return entries;
    }
}
