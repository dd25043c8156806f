/*
 * Every field is fixed at construction except the read status, which setReadStatus rewrites in its
 * stored string form.
 */
package jp.co.renrevan.models;

import android.net.Uri;

/**
 * One news entry of the list. Its read status is kept as stored: "0" unread, "1" read.
 */
public class NewsEntry {

	private final String newsID;
	private final String title;
	private final String date;
	private final String summary;
	private final String details;
	private String status;
	private final String link;
	private final String priority;

	public NewsEntry(String newsID, String title, String date, String summary, String details, String status,
			String link, String priority) {
		this.newsID = newsID;
		this.title = title;
		this.date = date;
		this.summary = summary;
		this.details = details;
		this.status = status;
		this.link = link;
		this.priority = priority;
	}

	public String getNewsID() {
		return newsID;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getSummary() {
		return summary;
	}

	public String getNewsDetails() {
		return details;
	}

	/**
	 * Only exactly "1" counts as read; null, "0" or any other value reads as unread.
	 */
	public boolean getReadStatus() {
		return "1".equals(status);
	}

	/**
	 * Writes the stored form back, so getReadStatus returns true right after setReadStatus(true).
	 */
	public void setReadStatus(boolean read) {
		status = read ? "1" : "0";
	}

	public String getNewsPriority() {
		return priority;
	}

	/**
	 * The link text is parsed on each call, and nothing checks that it is a valid address.
	 */
	public Uri getUri() {
		return Uri.parse(link);
	}
}
