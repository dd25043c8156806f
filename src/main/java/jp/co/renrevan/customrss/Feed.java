package jp.co.renrevan.customrss;

import java.util.ArrayList;
import java.util.List;

/**
 * A news feed and its messages. The header fields are given by the parsers, but nothing reads
 * them, so they are not kept.
 */
public class Feed {

    private final List<FeedMessage> entries = new ArrayList<FeedMessage>();

    public Feed(String title, String link, String description, String language, String copyright,
                String pubDate, String newsCode, String status, String priority) {
    }

    public List<FeedMessage> getMessages() {
        return entries;
    }
}
