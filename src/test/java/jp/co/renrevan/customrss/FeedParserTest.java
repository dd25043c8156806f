/*
 * Writes a small RSS 2.0 file to a temporary folder and parses it through its file URI, checking
 * the standard item fields together with the extra status, news_code and read_importance elements.
 * The first two items have no news_code or read_importance, so they must get generated IDs and
 * priorities, while the third keeps the values it carries.
 */
package jp.co.renrevan.customrss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {

	/**
	 * A fresh folder is made for each test and deleted after it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void anRssFeedGivesItsItemsWithGeneratedIdsAndPrioritiesWhereMissing() throws Exception {
		File rss = folder.newFile("news.xml");
		// Bytes are written as UTF-8 to match the XML declaration, so the Japanese text survives
		// parsing. The third item has no description, pubDate or guid.
		Files.write(rss.toPath(), String.join("\n", "<?xml version='1.0' encoding='UTF-8'?>", "<rss version='2.0'>",
				"<channel>", "<title>クリニック</title>",
				"<item>", "<title>休診日</title>", "<link>http://127.0.0.1/1</link>", "<description>12月29日から</description>",
				"<pubDate>Mon, 01 Dec 2026 09:00:00 +0900</pubDate>", "<guid>g1</guid>", "<status>0</status>", "</item>",
				"<item>", "<title>セミナー</title>", "<link>http://127.0.0.1/2</link>", "<description>1月</description>",
				"<pubDate>Tue, 02 Dec 2026 09:00:00 +0900</pubDate>", "<guid>g2</guid>", "</item>",
				"<item><title>機器更新</title>", "<link>http://127.0.0.1/3</link>", "<news_code>N9</news_code>",
				"<status>1</status>", "<read_importance>2</read_importance>", "</item>",
				"</channel>", "</rss>").getBytes(StandardCharsets.UTF_8));

		List<FeedMessage> items = new FeedParser(rss.toURI().toString()).readFeed().getMessages();
		assertEquals(3, items.size());
		FeedMessage first = items.get(0);
		assertEquals("休診日", first.getTitle());
		assertEquals("http://127.0.0.1/1", first.getLink());
		assertEquals("12月29日から", first.getDescription());
		assertEquals("Mon, 01 Dec 2026 09:00:00 +0900", first.getPubDate());
		assertEquals("0", first.getStatus());
		// Only the step between generated IDs is fixed, not where they start: if the first is "5",
		// the second must be "6".
		int id = Integer.parseInt(first.getNewsID());
		assertEquals(String.valueOf(id + 1), items.get(1).getNewsID());
		for (FeedMessage generated : items.subList(0, 2)) {
			// Generated priorities are only checked to be one of 1, 2 or 3.
			assertTrue(generated.getPriority().matches("[123]"));
		}
		assertEquals("機器更新", items.get(2).getTitle());
		// news_code becomes the news ID and read_importance becomes the priority.
		assertEquals("N9", items.get(2).getNewsID());
		assertEquals("2", items.get(2).getPriority());
		assertEquals("1", items.get(2).getStatus());
	}
}
