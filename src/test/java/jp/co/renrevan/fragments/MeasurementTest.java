/*
 * Drives the measurement screen (DataMeasurementFrag) through helpers inherited from AppTest,
 * while SensorClient sends readings to the socket that the screen listens on. The tests check the
 * ten part labels and their background drawables, saved records in KineticDataAccess, the two
 * sports dialogs and the checks made before transmitting. Most tests start with openAsNonMember.
 * At any time one part shows the waiting label and the part after it shows the queued label, and
 * each reading fills the waiting part and moves both labels on by one.
 */
package jp.co.renrevan.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.renrevan.AppTest;
import jp.co.renrevan.dbhelpers.KineticDataAccess;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.helpers.PreferenceValues;
import jp.co.renrevan.kineticforumapp.NavigationList;
import jp.co.renrevan.kineticforumapp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standins.SensorClient;

public class MeasurementTest extends AppTest {

	@Test
	public void readingsFillTheTenPartsInOrderAndCountTheSensorUses() throws Exception {
		openAsNonMember();
		assertEquals(message(R.string.lblValueWaiting), text(PARTS[0]));
		assertEquals(message(R.string.lblValueQueued), text(PARTS[1]));
		// After one reading, the waiting label moves to part 1 and the queued label to part 2.
		measure(30);
		assertEquals(message(R.string.lblValueWaiting), text(PARTS[1]));
		assertEquals(message(R.string.lblValueQueued), text(PARTS[2]));
		measure(25, 40, 44, 12, 12, 50, 52, 20, 18);
		String[] shown = new String[PARTS.length];
		for (int i = 0; i < PARTS.length; i++) {
			shown[i] = text(PARTS[i]);
		}
		assertEquals(Arrays.asList("30.00", "25.00", "40.00", "44.00", "12.00", "12.00", "50.00", "52.00", "20.00", "18.00"),
				Arrays.asList(shown));
		// The used-sensor count ends at 10, one for each reading.
		assertEquals(10, PreferenceValues.getUsedSensorCount());
	}

	@Test
	public void aSeriesIsAveragedFromItsThirdReadingUntilThreeZeros() throws Exception {
		openAsNonMember();
		List<String> replies = new ArrayList<String>();
		for (int reading : new int[] { 7, 9, 10, 20, 0, 0, 0 }) {
			replies.add(SensorClient.sendReading(reading));
		}
		assertEquals(Arrays.asList("0.00", "0.00", "10.00", "30.00", "30.00", "30.00", "30.00"), replies);
		assertTrue(phone.waitUntil(() -> "6.00".equals(text(PARTS[0]))));
	}

	@Test
	public void theLowerSideOfEachPairIsFlaggedAndEqualPairsBoth() throws Exception {
		openAsNonMember();
		measure(30, 25, 40, 44, 12, 12);
		assertEquals(R.drawable.bg_table_item_recieved_nonflagged, background(PARTS[0]));
		assertEquals(R.drawable.bg_table_item_recieved_flagged, background(PARTS[1]));
		assertEquals(R.drawable.bg_table_item_recieved_flagged, background(PARTS[2]));
		assertEquals(R.drawable.bg_table_item_recieved_nonflagged, background(PARTS[3]));
		assertEquals(R.drawable.bg_table_item_recieved_equalflagged, background(PARTS[4]));
		assertEquals(R.drawable.bg_table_item_recieved_equalflagged, background(PARTS[5]));
	}

	@Test
	public void tappingAValueMeasuresItAgainAndSetZeroMovesOn() throws Exception {
		openAsNonMember();
		measure(30, 25);
		// Tapping a filled part makes it the waiting one again. The new 20 replaces 30 and is now
		// the lower side of its pair, while part 1 keeps 25 and the waiting label goes on to part
		// 2.
		click(PARTS[0]);
		assertEquals(message(R.string.lblValueWaiting), text(PARTS[0]));
		measure(20);
		assertEquals("25.00", text(PARTS[1]));
		assertEquals(R.drawable.bg_table_item_recieved_flagged, background(PARTS[0]));
		assertEquals(message(R.string.lblValueWaiting), text(PARTS[2]));

		// The set-zero button writes 0.00 into the waiting part and advances to the next one.
		click(R.id.btnSetWaitingZero);
		assertEquals("0.00", text(PARTS[2]));
		assertEquals(message(R.string.lblValueWaiting), text(PARTS[3]));
	}

	@Test
	public void resetMeasureZeroThresholdAndCancelStartOverAndReadingsStillArrive() throws Exception {
		openAsNonMember();
		measure(30);
		// Threshold, then cancel measure: within two seconds the listening socket is closed, yet
		// the next reading still lands in part 1.
		click(R.id.btnThreshold);
		ServerSocket first = DataMeasurementFrag.serverManager;
		click(R.id.btnCancelMeasure);
		phone.run(Duration.ofSeconds(2));
		assertTrue(first.isClosed());
		measure(25);
		assertEquals("25.00", text(PARTS[1]));

		// Confirming the full cancel empties the parts back to part 0, and readings then arrive on
		// a different ServerSocket object.
		click(R.id.btnCancel);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.run(Duration.ofSeconds(2));
		assertEquals(message(R.string.lblValueWaiting), text(PARTS[0]));
		measure(44);
		assertEquals("44.00", text(PARTS[0]));
		assertNotSame(first, DataMeasurementFrag.serverManager);
	}

	@Test
	public void whileItListensOnlyThisPhoneCanSendAndOtherWorkStillRuns() throws Exception {
		openAsNonMember();
		measure(30);
		// The listener is bound to loopback. Firing the next alarm while it listens must still
		// bring the news count back to 13.
		assertTrue(DataMeasurementFrag.serverManager.getInetAddress().isLoopbackAddress());
		NavigationList.SetNewsNotifCount(0);
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		assertTrue(phone.waitUntil(() -> "13".equals(newsRow().getCount())));
	}

	@Test
	public void measurementsAreSavedLoadedUsedAndDeletedUpToFifty() throws Exception {
		openAsNonMember();
		// Load is disabled while nothing is stored.
		assertFalse(view(R.id.btnLoadMeasurement).isEnabled());
		// Here 12 and 10 differ, so every pair is unequal.
		measure(30, 25, 40, 44, 12, 10, 50, 52, 20, 18);
		click(R.id.btnSaveMeasurement);
		assertEquals("ID 1 で保存しました", shadowOf(dialog()).getMessage().toString());
		// The first save gets ID 1.
		reopen();

		click(R.id.btnLoadMeasurement);
		TableLayout rows = (TableLayout) ShadowDialog.getLatestDialog().findViewById(R.id.tblStoredValues);
		assertEquals(1, rows.getChildCount());
		TableRow row = (TableRow) rows.getChildAt(0);
		assertEquals("1", ((TextView) row.findViewById(R.id.tvMeasurementID)).getText().toString());
		// Using a stored record restores all ten values, flags 18 against 20, and disables Save.
		row.findViewById(R.id.btnUseMeasurement).performClick();
		assertEquals("30.00", text(PARTS[0]));
		assertEquals("18.00", text(PARTS[9]));
		assertEquals(R.drawable.bg_table_item_recieved_flagged, background(PARTS[9]));
		assertFalse(view(R.id.btnSaveMeasurement).isEnabled());

		click(R.id.btnLoadMeasurement);
		rows = (TableLayout) ShadowDialog.getLatestDialog().findViewById(R.id.tblStoredValues);
		rows.getChildAt(0).findViewById(R.id.btnRemoveMeasurement).performClick();
		// In this dialog the negative button is the one that deletes the record, as the empty
		// record list then shows.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		phone.idle();
		assertEquals(0, records().getMeasurementRecords().getRecords().size());

		// Fills storage to 50 records directly, so the next save from the screen must be refused
		// with the limit message and the count stays at 50.
		for (int i = 0; i < 50; i++) {
			records().saveMeasurement(new ArrayList<String>(Arrays.asList("2026/12/01", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10")));
		}
		reopen();
		measure(30, 25, 40, 44, 12, 10, 50, 52, 20, 18);
		click(R.id.btnSaveMeasurement);
		assertEquals("最大（50）の測定記録に達しました。古いレコードを削除してください。", shadowOf(dialog()).getMessage().toString());
		assertEquals(50, records().getMeasurementRecords().getRecords().size());
	}

	@Test
	public void bothSportsDialogsListTheServersSportsOnceEvenAfterANewSignIn() throws Exception {
		openAsNonMember();
		ListView main = sports(R.id.txtSportsValue);
		assertEquals(4, main.getAdapter().getCount());
		main.performItemClick(null, 3, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
		phone.idle();
		assertEquals("ゴルフ", text(R.id.txtSportsValue));
		assertEquals("14", HTTPHelper.SPORTS_ID_ONE);

		ListView optional = sports(R.id.txtsportsoptionalValue);
		assertEquals(5, optional.getAdapter().getCount());
		optional.performItemClick(null, 4, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
		phone.idle();
		assertEquals(message(R.string.unselected), text(R.id.txtsportsoptionalValue));
		assertEquals("", HTTPHelper.SPORTS_ID_TWO);

		drawer(5);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.close();
		openAsNonMember();
		assertEquals(4, sports(R.id.txtSportsValue).getAdapter().getCount());
	}

	@Test
	public void transmitNeedsAPatientASportAndUnequalPairsAndNeverAGuest() throws Exception {
		openAsNonMember();
		measure(30, 25, 40, 44, 12, 10, 50, 52, 20, 18);
		click(R.id.btnTransmitData);
		assertEquals(message(R.string.dialogIncompleteData), shadowOf(dialog()).getMessage().toString());
		phone.close();

		signIn();
		openPatient("301", "101");
		assertTrue(phone.waitUntil(() -> !text(R.id.txtPatientNameValues).isEmpty()));
		measure(30, 25, 40, 44, 12, 10, 50, 52, 20, 18);
		click(R.id.btnTransmitData);
		assertEquals(message(R.string.noPatientSports), shadowOf(dialog()).getMessage().toString());
		phone.close();

		signIn();
		openPatient("301", "101");
		assertTrue(phone.waitUntil(() -> !text(R.id.txtPatientNameValues).isEmpty()));
		measure(30, 30, 40, 44, 12, 10, 50, 52, 20, 18);
		sports(R.id.txtSportsValue).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
		phone.idle();
		click(R.id.btnTransmitData);
		assertEquals(message(R.string.dialogIncompleteData), shadowOf(dialog()).getMessage().toString());
		assertTrue(content() instanceof DataMeasurementFrag);
		phone.close();

		enterAsGuest();
		measure(30, 25, 40, 44, 12, 10, 50, 52, 20, 18);
		click(R.id.btnTransmitData);
		assertEquals(message(R.string.dialogIncompleteData), shadowOf(dialog()).getMessage().toString());
	}

	/** Back to the check-up screen and in again as a non-member. */
	private void reopen() {
		// Going back and pressing non-member again rebuilds the screen, so later checks see what
		// was stored rather than what was still on screen.
		phone.current().onBackPressed();
		phone.idle();
		click(R.id.btnNonMember);
		phone.idle();
	}


	private void openAsNonMember() {
		registerDevice();
		signIn();
		drawer(1);
		click(R.id.btnNonMember);
		phone.idle();
	}

	private ListView sports(int label) {
		// Clicking the label opens the sports dialog, and its list is returned.
		click(label);
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sportEntriesListView);
	}


	private int background(int id) {
		// Robolectric's shadow gives the resource id the drawable was inflated from, so it can be
		// compared with R.drawable constants.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	private static KineticDataAccess records() {
		// A new accessor on every call reads whatever is currently in the database.
		return new KineticDataAccess(RuntimeEnvironment.getApplication());
	}
}
