/*
 * Checks the web-backed screens against the running ClinicServer. It covers search posting its
 * criteria, the native link opening DataMeasurementFrag filled from the patient API, the
 * add-patient and shop pages and their network error, and sending a measurement and then sharing
 * the advice page as a JPEG. WebViewPage, installed as the WebView shadow, records posted URLs for
 * page(), while Robolectric's shadow reports plain loads. fetch and firstLink read the server's
 * HTML to find the link a user would tap.
 */
package jp.co.renrevan.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.renrevan.AppTest;
import jp.co.renrevan.WebViewPage;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.helpers.PreferenceValues;
import jp.co.renrevan.kineticforumapp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import standins.ClinicServer;

@Config(shadows = WebViewPage.class)
public class WebScreensTest extends AppTest {

	/**
	 * Host of BASE_URL; signInGivenTo must be true for it and false for any other host.
	 */
	private static final String CLINIC_HOST = URI.create(HTTPHelper.BASE_URL).getHost();

	/**
	 * Searching by 山田 and 301 must post to MEMBER_URL with the name URL-encoded in UTF-8. Patient
	 * 101's link from the answer is then followed, and the measurement screen must show that
	 * patient.
	 */
	@Test
	public void searchPostsTheCriteriaAndChoosingAPatientOpensTheMeasurementWithTheirInfo() throws Exception {
		registerDevice();
		signIn();
		drawer(1);
		type(R.id.txtLastName, "山田");
		type(R.id.txtMedicalNo, "301");
		click(R.id.btnSearch);
		WebView members = view(R.id.webviewMembers);
		String searched = HTTPHelper.MEMBER_URL + "mcode=301&lname=" + URLEncoder.encode("山田", "UTF-8");
		assertEquals(searched, page(members).postedUrl);
		// A null last-loaded URL shows the search went out as a post, not through loadUrl.
		assertNull(shadowOf(members).getLastLoadedUrl());

		String link = firstLink(fetch(searched));
		assertEquals(HTTPHelper.MEASUREMENT_NATIVE_URL + "?patient_id=101", link);
		assertTrue(signInGivenTo(members, CLINIC_HOST));
		assertFalse(signInGivenTo(members, "other.example"));
		WebViewClient client = shadowOf(members).getWebViewClient();
		// Returning true here still loads the link in the same view, as the next assertion checks.
		assertTrue(client.shouldOverrideUrlLoading(members, link));
		assertEquals(link, shadowOf(members).getLastLoadedUrl());
		client.onPageFinished(members, link);
		phone.idle();
		assertEquals("patient_id=101", HTTPHelper.PATIENT_CRITERIA);
		assertTrue(content() instanceof DataMeasurementFrag);
		TextView name = view(R.id.txtPatientNameValues);
		// The name arrives after the patient request, so the test waits for it before reading the
		// other fields.
		assertTrue(phone.waitUntil(() -> "山田 太郎".equals(name.getText().toString())));
		assertEquals("2026/11/02", text(R.id.txtLastVisitValue));
		assertEquals("腰痛", text(R.id.txtInjuriesValue));
		assertEquals("A-12", text(R.id.txtTeachingCodeValue));
	}

	/**
	 * An empty search gives dialogValidationIncomplete and stays on CheckUpFragment. The
	 * non-member button opens an empty measurement screen, and with both serials cleared it is
	 * disabled.
	 */
	@Test
	public void searchRules() {
		registerDevice();
		signIn();
		drawer(1);
		click(R.id.btnSearch);
		assertEquals(message(R.string.dialogValidationIncomplete), shadowOf(dialog()).getMessage().toString());
		assertTrue(content() instanceof CheckUpFragment);

		click(R.id.btnNonMember);
		assertTrue(content() instanceof DataMeasurementFrag);
		assertEquals("", text(R.id.txtPatientNameValues));
		phone.close();

		PreferenceValues.setDeviceSerial("");
		PreferenceValues.setSensorSerial("");
		signIn();
		drawer(1);
		assertFalse(view(R.id.btnNonMember).isEnabled());
	}

	/**
	 * Patient 999 is not in the server data, so the patient API answers with an empty array and
	 * patientinfoisnull is shown. Without registered serials, the same link leads to
	 * SettingsFragment.
	 */
	@Test
	public void theNativeUrlNeedsARegisteredDeviceAndAKnownPatient() throws Exception {
		registerDevice();
		signIn();
		openPatient("999", "999");
		assertTrue(content() instanceof DataMeasurementFrag);
		assertTrue(phone.waitUntil(() -> message(R.string.patientinfoisnull).equals(shadowOf(dialog()).getMessage().toString())));
		phone.close();

		PreferenceValues.setDeviceSerial("");
		PreferenceValues.setSensorSerial("");
		signIn();
		openPatient("301", "101");
		assertTrue(content() instanceof SettingsFragment);
	}

	/**
	 * Rows 2 and 3 load REGISTER_URL and SHOP_URL. After ClinicServer.stop, each shows
	 * networkErrorMsg and the shop view never loads.
	 */
	@Test
	public void addPatientAndShopLoadTheirPagesOnlyWhenTheServerAnswers() {
		registerDevice();
		signIn();
		drawer(2);
		WebView register = view(R.id.webViewPatients);
		assertEquals(HTTPHelper.REGISTER_URL, shadowOf(register).getLastLoadedUrl());
		assertTrue(signInGivenTo(register, CLINIC_HOST));
		assertFalse(signInGivenTo(register, "other.example"));
		drawer(3);
		assertEquals(HTTPHelper.SHOP_URL, shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
		phone.close();

		signIn();
		ClinicServer.stop();
		for (int row : new int[] { 2, 3 }) {
			drawer(row);
			assertEquals(message(R.string.networkErrorMsg), shadowOf(dialog()).getMessage().toString());
		}
		assertNull(shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void transmitPostsTheResultAndTheAdvicePageCanBePrinted() throws Exception {
		registerDevice();
		signIn();
		openPatient("301", "101");
		TextView name = view(R.id.txtPatientNameValues);
		assertTrue(phone.waitUntil(() -> !name.getText().toString().isEmpty()));
		measure(30, 25, 40, 44, 12, 10, 50, 52, 20, 18);
		chooseSport(R.id.txtSportsValue, 1);
		chooseSport(R.id.txtsportsoptionalValue, 2);
		click(R.id.btnTransmitData);
		assertTrue(content() instanceof ResultFragment);

		// The ten measured numbers are written with two decimals in the order given to measure, so
		// 30 appears as 30.00.
		String result = String.format(HTTPHelper.DATA_RESULT_URL, "patient_id=101", "12", "13", 13, "30.00", "25.00",
				"40.00", "44.00", "12.00", "10.00", "50.00", "52.00", "20.00", "18.00");
		WebView page = view(R.id.webviewDataMeasurement);
		assertEquals(result, page(page).postedUrl);
		String advice = firstLink(fetch(result));
		assertEquals(HTTPHelper.PATIENT_ADVICE_URL, advice);
		assertTrue(signInGivenTo(page, CLINIC_HOST));
		assertFalse(signInGivenTo(page, "other.example"));

		WebViewClient client = shadowOf(page).getWebViewClient();
		// The advice link is loaded in place, while a result-page link, here with &again=1, is
		// posted again through WebViewPage.
		client.shouldOverrideUrlLoading(page, advice);
		assertEquals(advice, shadowOf(page).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(page, result + "&again=1");
		assertEquals(result + "&again=1", page(page).postedUrl);

		client.onPageFinished(page, result);
		assertEquals(View.GONE, view(R.id.btnPrint).getVisibility());
		// The print button is shown only once the advice page has finished, not the result page.
		client.onPageFinished(page, advice);
		assertEquals(View.VISIBLE, view(R.id.btnPrint).getVisibility());
		click(R.id.btnPrint);
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		File jpeg = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("Pictures", jpeg.getParentFile().getName());
		byte[] bytes = Files.readAllBytes(jpeg.toPath());
		// Every JPEG file begins with the start-of-image marker 0xFF 0xD8.
		assertEquals((byte) 0xFF, bytes[0]);
		assertEquals((byte) 0xD8, bytes[1]);
	}

	/**
	 * Clicks the row, passing its child view and the row as id, confirms with OK, then idles so
	 * the choice lands before the next step.
	 */
	private void chooseSport(int label, int row) {
		click(label);
		Dialog sports = ShadowDialog.getLatestDialog();
		ListView list = (ListView) sports.findViewById(R.id.sportEntriesListView);
		list.performItemClick(list.getChildAt(row), row, row);
		sports.findViewById(R.id.btnDialogPositive).performClick();
		phone.idle();
	}



	private static WebViewPage page(WebView view) {
		return (WebViewPage) Shadow.extract(view);
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	private static String firstLink(String html) {
		// Matches single-quoted href values, the form ClinicServer writes; fails the test when the
		// page has none.
		Matcher link = Pattern.compile("href='([^']+)'").matcher(html);
		assertTrue(link.find());
		return link.group(1);
	}
}
