package jp.co.renrevan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.renrevan.commons.Utilities;
import jp.co.renrevan.customviews.EndlessNewsListView;
import jp.co.renrevan.dbhelpers.DBHelper;
import jp.co.renrevan.device.helper.KineticDeviceHelper;
import jp.co.renrevan.fragments.DataMeasurementFrag;
import jp.co.renrevan.fragments.NewsFrag;
import jp.co.renrevan.helpers.Configs;
import jp.co.renrevan.helpers.CookieStoreHelper;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.helpers.PreferenceValues;
import jp.co.renrevan.kineticforumapp.LoginActivity;
import jp.co.renrevan.kineticforumapp.MainActivity;
import jp.co.renrevan.kineticforumapp.R;
import jp.co.renrevan.kineticforumapp.SplashActivity;
import jp.co.renrevan.models.NavDrawerItem;

import org.apache.http.impl.client.BasicCookieStore;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standins.ClinicServer;
import standins.Phone;
import standins.SensorClient;

/**
 * Each test starts on a freshly installed app: the app's process state is reset, as a new process
 * would have it, and the stand-in clinic server runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	public static final String USER = "doctor@clinic.example";
	public static final String PASSWORD = "kinetic2026";
	public static final String DEVICE_SERIAL = "4901234567894";
	public static final String SENSOR_SERIAL = "1234567890128";

	protected Phone phone;

	@Before
	public void freshInstall() throws Exception {
		ClinicServer.start();
		ClinicServer.deviceReports.clear();
		ClinicServer.bugReports.clear();
		Application app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(SplashActivity.class, "context", app);
		ReflectionHelpers.setStaticField(PreferenceValues.class, "sharedPrefs",
				app.getSharedPreferences("jp.co.renrevan.kineticforumapp", Context.MODE_PRIVATE));
		ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
		Configs.RANSU = Configs.SSL_RANSU = Configs.CLINIC_ID = "";
		Configs.isGuest = Configs.configChanged = Configs.fromMeasurement = Configs.fromSearch = false;
		Configs.sportsIdItems = new ArrayList<String>();
		Configs.sportsListItems = new ArrayList<String>();
		HTTPHelper.NEWS_READER = HTTPHelper.PATIENT_CRITERIA = HTTPHelper.SPORTS_ID_ONE = HTTPHelper.SPORTS_ID_TWO = "";
		CookieStoreHelper.cookieStore = new BasicCookieStore();
		LoginActivity.isLogin = false;
		KineticDeviceHelper.readyForScanning = KineticDeviceHelper.isSensorMax = false;
		MainActivity.hasSportsList = false;
		NewsFrag.endlessAdapter = null;
		EndlessNewsListView.isLoading = false;
		DataMeasurementFrag.isLastPart = false;
		ReflectionHelpers.setStaticField(DataMeasurementFrag.class, "list", new ArrayList<String>());
		ReflectionHelpers.setStaticField(DataMeasurementFrag.class, "listZero", new ArrayList<String>());
	}

	@After
	public void closeApp() {
		if (phone != null) {
			phone.close();
		}
	}

	/** Starts the app from its launcher activity and waits for the login screen. */
	protected LoginActivity start() {
		phone = new Phone().launch(SplashActivity.class);
		assertTrue(phone.waitUntil(() -> phone.current() instanceof LoginActivity));
		return (LoginActivity) phone.current();
	}

	/** Enters as a guest from the login screen and waits for the main screen. */
	protected void enterAsGuest() {
		start();
		click(R.id.btnGuessLogin);
		assertTrue(phone.waitUntil(() -> phone.current() instanceof MainActivity));
	}

	/** A device and sensor registered in settings earlier, with a prefecture. */
	protected void registerDevice() {
		PreferenceValues.setDeviceSerial(DEVICE_SERIAL);
		PreferenceValues.setSensorSerial(SENSOR_SERIAL);
		PreferenceValues.setPrefecture(13);
		PreferenceValues.firstStartAccomplised();
	}

	/** Signs in from the login screen and waits for the main screen. */
	protected MainActivity signIn() {
		start();
		type(R.id.txtUsername, USER);
		type(R.id.txtPassword, PASSWORD);
		click(R.id.btnLogin);
		assertTrue(phone.waitUntil(() -> phone.current() instanceof MainActivity));
		return (MainActivity) phone.current();
	}

	/**
	 * Searches the patient by medical number and, playing the members page, follows its link to the
	 * native measurement URL; the measurement screen opens with the patient's info.
	 */
	protected void openPatient(String medicalNo, String patientId) {
		drawer(1);
		type(R.id.txtMedicalNo, medicalNo);
		click(R.id.btnSearch);
		WebView members = view(R.id.webviewMembers);
		shadowOf(members).getWebViewClient().onPageFinished(members, HTTPHelper.MEASUREMENT_NATIVE_URL + "?patient_id=" + patientId);
		phone.idle();
	}

	/** The measured parts, in the order the measurement screen takes them. */
	protected static final int[] PARTS = { R.id.txtScaleneRight, R.id.txtScaleneLeft, R.id.txtSideChestRight,
			R.id.txtSideChestLeft, R.id.txtSnuffRight, R.id.txtSnuffLeft, R.id.txtPatellarRight, R.id.txtPatellarLeft,
			R.id.txtMalleolusRight, R.id.txtMalleolusLeft };

	/**
	 * The stand-in sensor measures the next parts: for each value a series whose average is that
	 * value (two readings the screen skips, then four times the value and three zeros).
	 */
	protected void measure(int... values) throws Exception {
		for (int value : values) {
			int part = 0;
			while (Utilities.isNumeric(((TextView) view(PARTS[part])).getText().toString())) {
				part++;
			}
			for (int reading : new int[] { 1, 1, 4 * value, 0, 0, 0 }) {
				SensorClient.sendReading(reading);
			}
			TextView box = view(PARTS[part]);
			assertTrue(phone.waitUntil(() -> (value + ".00").equals(box.getText().toString())));
		}
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) phone.current().findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The screen shown in the main screen's content frame. */
	protected Fragment content() {
		return ((MainActivity) phone.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	protected void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	protected void click(int id) {
		click(view(id));
	}

	protected void click(View view) {
		shadowOf(view).checkedPerformClick();
		phone.idle();
	}

	/** Opens the drawer with the action bar's toggle and taps a row. */
	protected void drawer(int row) {
		Activity activity = phone.current();
		click(activity.getActionBar().getCustomView().findViewById(R.id.imgActionBarToggle));
		ListView rows = (ListView) activity.findViewById(R.id.lsvNavigation);
		phone.idle();
		rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
		phone.idle();
	}

	/** A host asks the page for HTTP authentication; true when the page gives it the sign-in. */
	protected static boolean signInGivenTo(WebView page, String host) {
		boolean[] given = { false };
		shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, new HttpAuthHandler() {
			@Override
			public void proceed(String user, String password) {
				given[0] = true;
			}

			@Override
			public void cancel() {
			}
		}, host, "clinic");
		return given[0];
	}

	/** The drawer's news row, with its unread counter. */
	protected NavDrawerItem newsRow() {
		return (NavDrawerItem) ((ListView) view(R.id.lsvNavigation)).getAdapter().getItem(0);
	}

	protected static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
