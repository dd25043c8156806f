/*
 * Checks LoginActivity against the ClinicServer users: what a successful sign-in sets up, the
 * remember box, rejected credentials, the first screen shown, and the limits placed on a guest.
 */
package jp.co.renrevan.kineticforumapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import jp.co.renrevan.AppTest;
import jp.co.renrevan.fragments.DataMeasurementFrag;
import jp.co.renrevan.fragments.NewsFrag;
import jp.co.renrevan.fragments.SettingsFragment;
import jp.co.renrevan.helpers.AlarmManagerHelper;
import jp.co.renrevan.helpers.Configs;
import jp.co.renrevan.helpers.CookieStoreHelper;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.helpers.PreferenceValues;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

	@Test
	public void signingInOpensTheMainScreenKeepsTheSessionAndSetsTheAlarm() {
		registerDevice();
		signIn();
		assertTrue(content() instanceof NewsFrag);
		assertEquals("C001", Configs.CLINIC_ID);
		assertFalse(Configs.RANSU.isEmpty());
		// ClinicServer's login answer sets three cookies, the clinic code and two session values,
		// and all three must be kept.
		assertEquals(3, CookieStoreHelper.cookies.size());
		assertEquals(USER, HTTPHelper.NEWS_READER);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// 15 × 60 × 1000 = 900000 ms is the repeat interval of the alarm set at sign-in.
		assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
		assertEquals(AlarmManagerHelper.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void rememberStoresTheFieldsFillsThemNextTimeAndUntickedClearsThem() {
		registerDevice();
		start();
		type(R.id.txtUsername, USER);
		type(R.id.txtPassword, PASSWORD);
		// Ticking remember stores both fields. The next start shows them filled with the box
		// ticked, and unticking before the next login stores empty strings.
		click(R.id.chkRemember);
		click(R.id.btnLogin);
		assertTrue(phone.waitUntil(() -> phone.current() instanceof MainActivity));
		phone.close();

		start();
		assertTrue(((CheckBox) view(R.id.chkRemember)).isChecked());
		assertEquals(USER, ((EditText) view(R.id.txtUsername)).getText().toString());
		assertEquals(PASSWORD, ((EditText) view(R.id.txtPassword)).getText().toString());
		click(R.id.chkRemember);
		click(R.id.btnLogin);
		assertTrue(phone.waitUntil(() -> phone.current() instanceof MainActivity));
		assertEquals("", PreferenceValues.getRememberUSERNAME());
		assertEquals("", PreferenceValues.getRememberPASSWORD());
	}

	@Test
	public void theCredentialsAreChecked() {
		start();
		type(R.id.txtUsername, USER);
		click(R.id.btnLogin);
		// A missing password gets a dialog. A wrong one reaches the server and comes back as a
		// toast with the same text, leaving no alarm scheduled.
		assertEquals(message(R.string.dialogInvalidLogin), shadowOf(dialog()).getMessage().toString());

		type(R.id.txtPassword, "wrong");
		click(R.id.btnLogin);
		assertTrue(phone.waitUntil(() -> message(R.string.dialogInvalidLogin).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(phone.current() instanceof LoginActivity);
		assertFalse(LoginActivity.isLogin);
		assertNull(alarms().peekNextScheduledAlarm());

		type(R.id.txtUsername, "nurse@clinic.example");
		// ClinicServer splits the body on & and URL-decodes each value, so this password passes
		// only if the app encodes it. An unencoded & would cut it short, and a + would become a
		// space.
		type(R.id.txtPassword, "nurse&forum+2026%");
		click(R.id.btnLogin);
		assertTrue(phone.waitUntil(() -> phone.current() instanceof MainActivity));
		assertEquals("C002", Configs.CLINIC_ID);
	}

	@Test
	public void theStartScreenIsSettingsOnAFirstStartOrAnUnregisteredDevice() {
		// With nothing registered and no first start recorded, sign-in leads to settings; marking
		// the first start done without registering still does.
		signIn();
		assertTrue(content() instanceof SettingsFragment);
		phone.close();

		PreferenceValues.firstStartAccomplised();
		signIn();
		assertTrue(content() instanceof SettingsFragment);
	}

	@Test
	public void aGuestStartsOnTheMeasurementScreenAndIsRefusedPatientScreens() {
		registerDevice();
		enterAsGuest();
		assertTrue(content() instanceof DataMeasurementFrag);

		// A guest is refused rows 2 and 3 with dialogViewNotAllowed, and the measurement screen
		// stays.
		for (int row : new int[] { 2, 3 }) {
			drawer(row);
			assertEquals(message(R.string.dialogViewNotAllowed), shadowOf(dialog()).getMessage().toString());
			assertTrue(content() instanceof DataMeasurementFrag);
			click(phone.current().getActionBar().getCustomView().findViewById(R.id.imgActionBarToggle));
		}
		drawer(1);
		assertFalse(view(R.id.btnSearch).isEnabled());
	}

}
