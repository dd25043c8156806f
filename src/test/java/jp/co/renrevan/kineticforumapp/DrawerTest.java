/*
 * Checks the MainActivity drawer. Each row must open its fragment and set the action-bar title and
 * icon from the drawer arrays. Back must step through WebView history before popping screens. The
 * last row logs out, asking first for a signed-in user and leaving at once for a guest.
 */
package jp.co.renrevan.kineticforumapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.renrevan.AppTest;
import jp.co.renrevan.fragments.AddPatientFragment;
import jp.co.renrevan.fragments.CheckUpFragment;
import jp.co.renrevan.fragments.DataMeasurementFrag;
import jp.co.renrevan.fragments.NewsFrag;
import jp.co.renrevan.fragments.SettingsFragment;
import jp.co.renrevan.fragments.ShopFragment;
import jp.co.renrevan.helpers.Configs;
import jp.co.renrevan.helpers.HTTPHelper;

import org.junit.Test;

public class DrawerTest extends AppTest {

	/**
	 * Rows are visited from last to first, so each opens a screen other than the one on show,
	 * ending at row 0 after the start screen has been replaced.
	 */
	@Test
	public void eachRowOpensItsScreenAndTheActionBarFollows() {
		registerDevice();
		signIn();
		Class<?>[] screens = { NewsFrag.class, CheckUpFragment.class, AddPatientFragment.class, ShopFragment.class,
				SettingsFragment.class };
		String[] titles = phone.current().getResources().getStringArray(R.array.drawer_items);
		TypedArray icons = phone.current().getResources().obtainTypedArray(R.array.drawer_icons);
		for (int row = screens.length - 1; row >= 0; row--) {
			drawer(row);
			assertTrue(screens[row].isInstance(content()));
			TextView title = (TextView) phone.current().getActionBar().getCustomView().findViewById(R.id.txtActionBarTitle);
			ImageView icon = (ImageView) phone.current().getActionBar().getCustomView().findViewById(R.id.imgActionBarIcon);
			assertEquals(titles[row], title.getText().toString());
			// getResourceId returns −1 for a missing entry, which would fail the comparison.
			assertEquals(icons.getResourceId(row, -1), shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void backStepsThroughWebHistoryThenThePushedScreens() {
		registerDevice();
		signIn();
		drawer(3);
		WebView shop = view(R.id.webView);
		assertEquals(HTTPHelper.SHOP_URL, shadowOf(shop).getLastLoadedUrl());
		// With two history entries the view can go back, so back must call goBack once and stay on
		// the shop screen.
		shadowOf(shop).pushEntryToHistory(HTTPHelper.SHOP_URL);
		shadowOf(shop).pushEntryToHistory(HTTPHelper.SHOP_URL + "?item=2");
		phone.current().onBackPressed();
		assertEquals(1, shadowOf(shop).getGoBackInvocations());
		assertTrue(content() instanceof ShopFragment);

		drawer(1);
		click(R.id.btnNonMember);
		assertTrue(content() instanceof DataMeasurementFrag);
		phone.current().onBackPressed();
		phone.idle();
		assertTrue(content() instanceof CheckUpFragment);
	}

	/**
	 * The activity must stay until the dialog's positive button is pressed. Only then does
	 * LoginActivity open with the session fields cleared, the measurement stopped and its
	 * serverManager closed.
	 */
	@Test
	public void logoutAsksThenClearsTheSessionAndStopsTheMeasurement() {
		registerDevice();
		signIn();
		drawer(1);
		click(R.id.btnNonMember);
		assertTrue(DataMeasurementFrag.isRunning);
		drawer(5);
		assertTrue(phone.current() instanceof MainActivity);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
		assertTrue(phone.current() instanceof LoginActivity);
		assertEquals("", Configs.CLINIC_ID);
		assertEquals("", HTTPHelper.NEWS_READER);
		assertFalse(DataMeasurementFrag.isRunning);
		assertTrue(DataMeasurementFrag.serverManager.isClosed());
	}

	@Test
	public void aGuestLeavesAtOnce() {
		registerDevice();
		enterAsGuest();
		drawer(5);
		assertTrue(phone.current() instanceof LoginActivity);
		assertFalse(Configs.isGuest);
	}

}
