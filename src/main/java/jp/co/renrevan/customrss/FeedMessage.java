/*
 * A mutable holder of strings that a parser fills through the setters and readers take back
 * through the getters. Nothing checks or converts the values, so any field that was never set
 * stays null.
 */
package jp.co.renrevan.customrss;

/**
 * One entry of a news feed.
 */
public class FeedMessage {

    private String title;
    private String link;
    private String description;
    private String guid;
    private String newsID;
    /**
     * AlarmManagerHelper treats only "1" as read, so null or any other status value counts as
     * unread there.
     */
    private String status;
    /**
     * The date is kept as raw text; nothing here parses it.
     */
    private String pubDate;
    private String priority;
    /**
     * details sits beside description and is set separately, so one can be filled while the other
     * stays null.
     */
    private String details;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setNewsID(String newsID) {
        this.newsID = newsID;
    }

    public String getNewsID() {
        return newsID;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getPriority() {
        return priority;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
