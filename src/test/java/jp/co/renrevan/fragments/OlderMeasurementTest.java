/*
 * Tests DataMeasurementFragment, pushed straight onto MainActivity after sign-in. It shows a
 * prefecture and the weather, takes six body readings in the order of BODY, each sent with
 * SensorClient.sendText and answered with "0", and after the last one it transmits to a
 * ResultFragment. Other tests cover the weather condition dialog, the filtering of temperature
 * input, and that its loopback listener leaves the news alarm working.
 */
package jp.co.renrevan.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.net.ServerSocket;

import jp.co.renrevan.AppTest;
import jp.co.renrevan.helpers.WeatherHelper;
import jp.co.renrevan.kineticforumapp.MainActivity;
import jp.co.renrevan.kineticforumapp.NavigationList;
import jp.co.renrevan.kineticforumapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standins.SensorClient;

public class OlderMeasurementTest extends AppTest {

	private static final int[] BODY = { R.id.txtHeadLeft, R.id.txtHeadRight, R.id.txtHandLeft, R.id.txtHandRight,
			R.id.txtFeetLeft, R.id.txtFeetRight };

	@Test
	public void itShowsTheWeatherTakesSixReadingsAndTransmits() throws Exception {
		open();
		assertEquals("東京都", text(R.id.lblPrefecture));
		assertEquals("12.50\u00b0C", text(R.id.txtWeatherTemperature));
		assertEquals("小雨", text(R.id.txtWeatherDescription));

		for (int i = 0; i < BODY.length; i++) {
			// Leaving and returning before the fifth reading must keep the first four values and
			// still wait for the fifth.
			if (i == 4) {
				phone.leaveAndReturn();
			}
			assertEquals(message(R.string.lblValueWaiting), text(BODY[i]));
			// Values run from 1.5 to 6.5, one for each body part.
			assertEquals("0", SensorClient.sendText(7, (i + 1) + ".5"));
			int part = i;
			assertTrue(phone.waitUntil(() -> ((part + 1) + ".5").equals(text(BODY[part]))));
		}
		assertTrue(view(R.id.btnTransmitData).isEnabled());
		click(R.id.btnTransmitData);
		assertTrue(((MainActivity) phone.current()).getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof ResultFragment);
	}

	@Test
	public void afterLeavingItTheMeasurementScreenTakesTheReadings() throws Exception {
		open();
		assertEquals("0", SensorClient.sendText(3, "3.25"));
		assertTrue(phone.waitUntil(() -> "3.25".equals(text(R.id.txtHeadLeft))));
		// After this screen has been used and left, the newer measurement screen must still
		// receive a reading.
		drawer(1);
		click(R.id.btnNonMember);
		phone.idle();
		measure(30);
	}

	@Test
	public void theWeatherDialogListsTheConditionsByGroupAndSetsAnother() {
		open();
		click(R.id.llWeatherDesciption);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ExpandableListView conditions = (ExpandableListView) dialog.findViewById(R.id.elsvWeatherCondition);
		assertEquals(7, conditions.getExpandableListAdapter().getGroupCount());
		assertTrue(dialog.findViewById(R.id.btnDialogPositive).isEnabled());
		// Condition code "800" maps to a group index and a child index, and group 5 is expected
		// here.
		int[] clear = WeatherHelper.getIndexEquivalentOfKeycode("800");
		assertEquals(5, clear[0]);
		conditions.expandGroup(clear[0]);
		// performItemClick takes a flat position, which is only valid once the group has been
		// expanded.
		int row = conditions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(clear[0], clear[1]));
		conditions.performItemClick(null, row, 0);
		dialog.findViewById(R.id.btnDialogPositive).performClick();
		assertEquals("晴天", text(R.id.txtWeatherDescription));
		// The chosen condition must survive leaving and returning.
		phone.leaveAndReturn();
		assertEquals("晴天", text(R.id.txtWeatherDescription));
	}

	@Test
	public void whileItListensOnlyThisPhoneCanSendAndOtherWorkStillRuns() {
		open();
		// The listening socket is read through reflection, and it must be bound to loopback.
		ServerSocket server = ReflectionHelpers.getField(content(), "server");
		assertTrue(server.getInetAddress().isLoopbackAddress());
		NavigationList.SetNewsNotifCount(0);
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		assertTrue(phone.waitUntil(() -> "13".equals(newsRow().getCount())));
	}

	@Test
	public void theTemperatureDialogTakesOnlyWhatItsPatternsAllow() {
		open();
		click(R.id.txtWeatherTemperature);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = (EditText) dialog.findViewById(R.id.txtDialogInput);
		assertEquals("12.50", input.getText().toString());
		// Each pair is typed text and the text that is kept. Decimals are cut to two places,
		// integers to three digits, letters are dropped, and a trailing dot is kept.
		String[][] typed = { { "12.345", "12.34" }, { "1234", "123" }, { "-3.", "-3." }, { "abc", "" }, { "0.5", "0.5" } };
		for (String[] t : typed) {
			input.setText(t[0]);
			assertEquals(t[1], input.getText().toString());
		}
		input.setText("-3.");
		// A trailing dot leaves OK disabled until a digit follows it.
		assertFalse(dialog.findViewById(R.id.btnDialogPositive).isEnabled());
		input.setText("-3.5");
		assertTrue(dialog.findViewById(R.id.btnDialogPositive).isEnabled());
		dialog.findViewById(R.id.btnDialogPositive).performClick();
		// The accepted value is shown with a °C suffix.
		assertEquals("-3.5\u00b0C", text(R.id.txtWeatherTemperature));
	}

	private void open() {
		registerDevice();
		signIn();
		((MainActivity) phone.current()).PushFragment(DataMeasurementFragment.newInstance());
		// A non-empty weather description marks the weather as loaded before any test goes on.
		assertTrue(phone.waitUntil(() -> !text(R.id.txtWeatherDescription).isEmpty()));
	}

}
