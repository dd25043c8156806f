/*
 * Tests the news list shown after sign-in against ClinicServer. With storage empty, page one (20
 * entries) is fetched, stored through KineticDataAccess and counted in the drawer row. Stored news
 * is shown without a fetch, scrolling to the end fetches further pages, and a tap marks an entry
 * read. A refused connection, a lost network or a silent server each end in an error state with no
 * spinner left running. An alarm recounts unread news and broadcasts to SocketManager only when
 * some are unread. pull() fakes a drag gesture, and ringings() counts those broadcasts.
 */
package jp.co.renrevan.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.List;

import jp.co.renrevan.AppTest;
import jp.co.renrevan.customrss.FeedMessage;
import jp.co.renrevan.customviews.CustomSwipeRefreshLayout;
import jp.co.renrevan.dbhelpers.KineticDataAccess;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.helpers.PreferenceValues;
import jp.co.renrevan.helpers.SocketManager;
import jp.co.renrevan.kineticforumapp.NavigationList;
import jp.co.renrevan.kineticforumapp.R;
import jp.co.renrevan.models.NewsEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.ClinicServer;

public class NewsTest extends AppTest {

	@Test
	public void withNothingStoredPageOneIsLoadedStoredAndShown() {
		registerDevice();
		signIn();
		assertTrue(phone.waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() == 20));
		assertEquals(message(R.string.noOfflineNewsMessage), ShadowToast.getTextOfLatestToast());
		assertEquals(20, stored().size());
		// 13 is the unread count of this first page as the drawer row shows it.
		assertEquals("13", newsRow().getCount());

		View first = list().getChildAt(0);
		assertEquals("年末年始の診療について（1）", ((TextView) first.findViewById(R.id.txtNewsTitle)).getText().toString());
		// Entry 0 has the emergency icon and the read icon, and entry 1 is unread, so its title
		// uses the unread color.
		assertEquals(R.drawable.ic_action_emergency, resourceOf((ImageView) first.findViewById(R.id.imgNewsPriority)));
		assertEquals(R.drawable.icon_news_read, resourceOf((ImageView) first.findViewById(R.id.imgNewsEntryStatus)));
		TextView unread = (TextView) list().getChildAt(1).findViewById(R.id.txtNewsTitle);
		assertEquals(phone.current().getResources().getColor(R.color.txt_news_unread_title), unread.getCurrentTextColor());

		// scrolled row by row, each reused row shows its own entry's priority icon or none
		for (int top = 1; list().getLastVisiblePosition() < 18; top++) {
			// The list is scrolled one row at a time until position 18 is visible. Rows are
			// recycled, so each visible row is checked against the entry at its own position:
			// priority "1" has no icon, "3" has the emergency icon and any other value has the
			// important icon.
			list().setSelection(top);
			phone.idle();
			for (int i = 0; i < list().getChildCount(); i++) {
				ImageView icon = (ImageView) list().getChildAt(i).findViewById(R.id.imgNewsPriority);
				String priority = ((NewsEntry) list().getItemAtPosition(list().getFirstVisiblePosition() + i)).getNewsPriority();
				if (priority.equals("1")) {
					assertNull(icon.getDrawable());
				} else {
					assertEquals(priority.equals("3") ? R.drawable.ic_action_emergency : R.drawable.ic_action_important, resourceOf(icon));
				}
			}
		}
	}

	@Test
	public void storedNewsIsShownWithoutAskingTheServer() {
		registerDevice();
		// First start is marked done and the reader is set to USER, so sign-in finds the one saved
		// entry. A count of 1, not 20, shows that the server was not asked.
		PreferenceValues.firstStartAccomplised();
		HTTPHelper.NEWS_READER = USER;
		new KineticDataAccess(RuntimeEnvironment.getApplication())
				.save(USER, new NewsEntry("900", "保存済みのお知らせ", "2026/12/01", "", "", "0", HTTPHelper.BASE_URL + "/n", "1"));
		signIn();
		assertTrue(phone.waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() == 1));
		assertEquals("保存済みのお知らせ", ((NewsEntry) list().getAdapter().getItem(0)).getTitle());
		assertEquals("1", newsRow().getCount());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPagesAndPullingRefreshesPageOne() throws Exception {
		registerDevice();
		signIn();
		assertTrue(phone.waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() == 20));
		// Selecting the last row starts the next page. After a one-second sleep the count must be
		// unchanged, because new items may reach the adapter only through the main looper.
		list().setSelection(19);
		phone.idle();
		int shown = list().getAdapter().getCount();
		Thread.sleep(1000);
		assertEquals("the shown list changes only on the UI thread", shown, list().getAdapter().getCount());
		assertTrue(phone.waitUntil(() -> list().getAdapter().getCount() == 40));
		list().setSelection(39);
		// Pages hold 20, 20 and then 5 entries, and index 40 is the entry numbered 41.
		assertTrue(phone.waitUntil(() -> list().getAdapter().getCount() == 45));
		assertEquals("年末年始の診療について（41）", ((NewsEntry) list().getAdapter().getItem(40)).getTitle());

		// A pull returns to page one only, and storage holds 20 again.
		pull();
		assertTrue(phone.waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() == 20));
		assertEquals(20, stored().size());
	}

	@Test
	public void tappingAnEntryMarksItReadAndOpensItsPage() {
		registerDevice();
		signIn();
		assertTrue(phone.waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() == 20));
		String newsId = ((NewsEntry) list().getAdapter().getItem(1)).getNewsID();
		list().performItemClick(list().getChildAt(1), 1, 1);
		phone.idle();

		assertTrue(((NewsEntry) list().getAdapter().getItem(1)).getReadStatus());
		// The drawer count drops from 13 to 12 as soon as the tap is handled.
		assertEquals("12", newsRow().getCount());
		Dialog detail = ShadowDialog.getLatestDialog();
		WebView page = (WebView) detail.findViewById(R.id.webviewNewsDetails);
		// The detail dialog loads a URL made from the clinic code and the entry's id.
		assertEquals(HTTPHelper.BASE_URL + "/appweb/news/detail?clinic_code=C001&id=2", shadowOf(page).getLastLoadedUrl());
		// The stored status becomes "1" asynchronously, so the test polls until it does.
		assertTrue(phone.waitUntil(() -> {
			for (FeedMessage m : stored()) {
				if (m.getNewsID().equals(newsId)) {
					return "1".equals(m.getStatus());
				}
			}
			return false;
		}));
	}

	@Test
	public void aServerThatDoesNotAnswerShowsTheErrorAndKeepsTheStoredNews() {
		registerDevice();
		signIn();
		assertTrue(phone.waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() == 20));
		ClinicServer.stop();
		pull();
		TextView label = view(R.id.lblLoaderStatus);
		assertTrue(phone.waitUntil(() -> message(R.string.lblLoadingErrorNews).equals(label.getText().toString())));
		assertEquals(View.VISIBLE, view(R.id.imgLoaderNotification).getVisibility());
		// A refused connection leaves the 20 stored entries untouched.
		assertEquals(20, stored().size());
	}

	@Test
	public void aRefreshThatCannotLoadStopsItsSpinnerOfflineAndWhenTheServerIsTooSlow() throws Exception {
		registerDevice();
		signIn();
		assertTrue(phone.waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() == 20));
		CustomSwipeRefreshLayout refresher = view(R.id.srlNewsRefresher);
		// Frames follow the clock, so a spinner left running shows instead of running the clock on
		ShadowChoreographer.setPaused(true);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network makes the app treat itself as offline: the pull shows the
		// no-internet dialog and must not leave the spinner running.
		shadowOf(network).setActiveNetworkInfo(null);
		pull();
		assertEquals(message(R.string.dialogNoInternet), shadowOf(dialog()).getMessage().toString());
		assertFalse(refresher.isRefreshing());

		shadowOf(network).setActiveNetworkInfo(online);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		ClinicServer.stop();
		URI base = URI.create(HTTPHelper.BASE_URL);
		try (ServerSocket silent = new ServerSocket()) {
			// A socket bound to the server's host and port accepts connections but never answers,
			// so the refresh must give up within thirty seconds of looper time, show the loading
			// error and stop spinning.
			silent.bind(new InetSocketAddress(base.getHost(), base.getPort()));
			pull();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			assertEquals(message(R.string.lblLoadingErrorNews), ((TextView) view(R.id.lblLoaderStatus)).getText().toString());
			assertFalse(refresher.isRefreshing());
		}
	}

	@Test
	public void theAlarmCountsUnreadNewsAndRingsOnlyWhenSomeAre() throws Exception {
		registerDevice();
		signIn();
		assertTrue(phone.waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() == 20));
		// The count is zeroed so that the alarm alone must restore it to 13 and send one
		// SocketManager broadcast. With the server stopped, a second alarm adds no broadcast, so
		// the total stays 1.
		NavigationList.SetNewsNotifCount(0);
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		assertTrue(phone.waitUntil(() -> "13".equals(newsRow().getCount())));
		assertEquals(1, ringings());

		ClinicServer.stop();
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		phone.run(Duration.ofSeconds(1));
		assertEquals(1, ringings());
	}

	@Test
	public void aSensorUsedUpWarnsAndReportsTheDeviceUsage() {
		registerDevice();
		// A used count of 5000 shows the sensor warning at sign-in. The device report is checked
		// field by field: clinic code, device serial, sensor serial, start date and count.
		PreferenceValues.setUsedSensorCount(5000);
		PreferenceValues.setUsedDeviceStartDate("2026-01-05");
		signIn();
		phone.idle();
		assertEquals(message(R.string.dialogSensorMessage), shadowOf(dialog()).getMessage().toString());
		phone.run(Duration.ofSeconds(2));
		assertTrue(phone.waitUntil(() -> ClinicServer.deviceReports.size() == 1));
		assertArrayEquals(new String[] { "C001", DEVICE_SERIAL, SENSOR_SERIAL, "2026-01-05", "5000" },
				ClinicServer.deviceReports.get(0));
	}

	private ListView list() {
		return view(R.id.lsvNewsEntries);
	}

	private static List<FeedMessage> stored() {
		return new KineticDataAccess(RuntimeEnvironment.getApplication()).getEntries().getMessages();
	}

	private static int resourceOf(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** A person pulls the list down from its top. */
	private void pull() {
		// Sends a press at y 5, moves down in 25-pixel steps to y 600, and lifts 700 ms after the
		// press, all dispatched straight to the refresh layout. It then lets one second of phone
		// time run.
		View refresher = view(R.id.srlNewsRefresher);
		long t = SystemClock.uptimeMillis();
		float x = refresher.getWidth() / 2f;
		refresher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int y = 25; y <= 600; y += 25) {
			refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
		phone.run(Duration.ofSeconds(1));
	}

	private static int ringings() {
		int count = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Only intents with an explicit component naming SocketManager are counted. Broadcasts
			// without a component are skipped.
			if (sent.getComponent() != null && sent.getComponent().getClassName().equals(SocketManager.class.getName())) {
				count++;
			}
		}
		return count;
	}
}
