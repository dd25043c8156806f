/*
 * Drives the settings screen through its own views under Robolectric and checks what it shows and
 * stores. It covers the values shown on a first start and after registration, the prefecture
 * picker and saving with OK. It also covers the dialog each kind of bad input brings up, the
 * JAN-13 check, and the sensor toggle following USB attach and detach broadcasts.
 */
package jp.co.renrevan.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.time.Duration;

import jp.co.renrevan.AppTest;
import jp.co.renrevan.device.helper.KineticDeviceHelper;
import jp.co.renrevan.device.helper.SoundManager;
import jp.co.renrevan.helpers.Configs;
import jp.co.renrevan.helpers.PreferenceValues;
import jp.co.renrevan.kineticforumapp.MainActivity;
import jp.co.renrevan.kineticforumapp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends AppTest {

	/**
	 * A valid JAN-13 code. Weighting its first twelve digits 1 and 3 alternately gives 5 + 3·5 =
	 * 20, so the check digit is (10 − 0) mod 10 = 0.
	 */
	private static final String NEW_SENSOR = "5000000000050";

	/**
	 * Without registerDevice, the first sign-in lands on settings. The sensor field is editable,
	 * OK is shown, Cancel is hidden, and the defaults 8, 5 and the prefecture prompt are filled
	 * in. After registering, drawer row 4 shows the stored values read-only until Cancel unlocks
	 * the fields and brings OK back.
	 */
	@Test
	public void settingsShowTheStoredValuesOpenOnAFirstStartAndOtherwiseThroughCancel() {
		signIn();
		assertTrue(view(R.id.txtSettingsSensorSerial).isEnabled());
		assertEquals(View.VISIBLE, view(R.id.btnOkSettings).getVisibility());
		assertEquals(View.GONE, view(R.id.btnCancelSettings).getVisibility());
		assertEquals("8", text(R.id.txtSettingsThresholdValue));
		assertEquals("5", text(R.id.txtSettingsMeasuringSeconds));
		assertEquals("地域を選択してください", text(R.id.txtSettingsPrefectureName));
		phone.close();

		registerDevice();
		signIn();
		drawer(4);
		assertEquals(DEVICE_SERIAL, text(R.id.txtSettingsDeviceSerial));
		assertEquals(SENSOR_SERIAL, text(R.id.txtSettingsSensorSerial));
		assertEquals("東京都", text(R.id.txtSettingsPrefectureName));
		assertFalse(view(R.id.txtSettingsDeviceSerial).isEnabled());
		assertEquals(View.GONE, view(R.id.btnOkSettings).getVisibility());
		click(R.id.btnCancelSettings);
		assertTrue(view(R.id.txtSettingsDeviceSerial).isEnabled());
		assertEquals(View.VISIBLE, view(R.id.btnOkSettings).getVisibility());
	}

	/**
	 * OK must stay disabled while row 0 of the 48 is chosen. Row 27 sets 大阪府 and stores index 27.
	 * Choosing row 1 and then pressing Cancel leaves both the label and the stored index
	 * unchanged.
	 */
	@Test
	public void thePrefectureDialogSetsTheChosenOneAndCancelKeepsTheOld() {
		signIn();
		Dialog dialog = prefectureDialog();
		ListView list = (ListView) dialog.findViewById(R.id.lsvPrefectureEntries);
		View ok = dialog.findViewById(R.id.btnDialogPositive);
		assertEquals(48, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertFalse(ok.isEnabled());
		list.performItemClick(null, 27, 0);
		ok.performClick();
		assertEquals("大阪府", text(R.id.txtSettingsPrefectureName));
		assertEquals(27, PreferenceValues.getPrefecture());

		dialog = prefectureDialog();
		((ListView) dialog.findViewById(R.id.lsvPrefectureEntries)).performItemClick(null, 1, 0);
		dialog.findViewById(R.id.btnDialogNegative).performClick();
		assertEquals("大阪府", text(R.id.txtSettingsPrefectureName));
		assertEquals(27, PreferenceValues.getPrefecture());
	}

	/**
	 * Stores a sensor serial and a used count of 120, then saves a different sensor, so the count
	 * is expected back at 0. The old MainActivity must also finish and be replaced by a new one.
	 */
	@Test
	public void okSavesEverythingRegistersTheDeviceAndRestartsTheMainScreen() {
		PreferenceValues.setSensorSerial(SENSOR_SERIAL);
		PreferenceValues.setUsedSensorCount(120);
		MainActivity before = signIn();
		fill(DEVICE_SERIAL, NEW_SENSOR, "10", "6");
		choosePrefecture(13);
		click(R.id.btnOkSettings);

		assertNotSame(before, phone.current());
		assertTrue(before.isFinishing());
		assertEquals(message(R.string.notifMessageSettings), ShadowToast.getTextOfLatestToast());
		assertTrue(KineticDeviceHelper.readyForScanning);
		assertTrue(Configs.configChanged);
		assertEquals(DEVICE_SERIAL, PreferenceValues.getDeviceSerial());
		assertEquals(NEW_SENSOR, PreferenceValues.getSensorSerial());
		assertEquals("10", PreferenceValues.getThresholdValue());
		assertEquals("6", PreferenceValues.getMeasuringSeconds());
		assertEquals(13, PreferenceValues.getPrefecture());
		assertEquals(0, PreferenceValues.getUsedSensorCount());
	}

	/**
	 * Each wrong input is entered with everything else valid, so the message shows which check
	 * fired. The order is: missing prefecture, non-numeric seconds, each bad serial pair, then a
	 * sensor flagged as used up.
	 */
	@Test
	public void wrongInputIsAnsweredByItsDialog() {
		signIn();
		fill(DEVICE_SERIAL, SENSOR_SERIAL, "8", "5");
		click(R.id.btnOkSettings);
		assertEquals(message(R.string.dialogPrefectureNotSet), shadowOf(dialog()).getMessage().toString());

		choosePrefecture(13);
		fill(DEVICE_SERIAL, SENSOR_SERIAL, "8", "five");
		click(R.id.btnOkSettings);
		assertEquals(message(R.string.dialogInvalidThresholdSeconds), shadowOf(dialog()).getMessage().toString());

		// Each pair fails in its own way; for example, 490123456789 has only twelve digits, and
		// 4901234567895 differs from a valid code only in its check digit.
		String[][] badSerials = { { "3901234567894", SENSOR_SERIAL }, { DEVICE_SERIAL, "4901234567894" },
				{ "490123456789", SENSOR_SERIAL }, { DEVICE_SERIAL, "1234567890127" }, { "4901234567895", SENSOR_SERIAL } };
		for (String[] serials : badSerials) {
			fill(serials[0], serials[1], "8", "5");
			click(R.id.btnOkSettings);
			assertEquals(message(R.string.dialogValidationSettings), shadowOf(dialog()).getMessage().toString());
			// A rejected pair must never leave the device marked ready for scanning.
			assertFalse(KineticDeviceHelper.readyForScanning);
		}

		PreferenceValues.setSensorSerial(SENSOR_SERIAL);
		KineticDeviceHelper.isSensorMax = true;
		fill(DEVICE_SERIAL, SENSOR_SERIAL, "8", "5");
		click(R.id.btnOkSettings);
		assertEquals(message(R.string.dialogUsedSensor), shadowOf(dialog()).getMessage().toString());
	}

	/**
	 * For 4901234567894, the weighted sum of the first twelve digits is
	 * 4+27+0+3+2+9+4+15+6+21+8+27 = 126, so the check digit is 10 − 6 = 4. Any other last digit,
	 * as in 4901234567890, must fail.
	 */
	@Test
	public void theJan13CheckDigitRule() {
		assertTrue(KineticDeviceHelper.isValidJAN13Code("4901234567894"));
		assertTrue(KineticDeviceHelper.isValidJAN13Code(NEW_SENSOR));
		assertFalse(KineticDeviceHelper.isValidJAN13Code("4901234567890"));
		assertFalse(KineticDeviceHelper.isValidJAN13Code("5000000000051"));
	}

	/**
	 * The USB device is added to the shadow UsbManager before sign-in, so the toggle is checked
	 * after a second of run time. Each detach or attach flips it, and SoundManager.mp is left
	 * holding the matching sound resource.
	 */
	@Test
	public void theSensorStatusFollowsTheUsbSensor() {
		UsbDevice sensor = Shadow.newInstanceOf(UsbDevice.class);
		ReflectionHelpers.setField(sensor, "mName", "/dev/bus/usb/001/002");
		ReflectionHelpers.setField(sensor, "mVendorId", 8137);
		ReflectionHelpers.setField(sensor, "mProductId", 11);
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		shadowOf(usb).addOrUpdateUsbDevice(sensor, true);
		registerDevice();
		signIn();
		drawer(4);
		ToggleButton status = view(R.id.tglSensorStatus);
		phone.run(Duration.ofSeconds(1));
		assertTrue(status.isChecked());

		// The device list is changed before the broadcast, so anything the screen reads on
		// receiving it already reflects the detach.
		shadowOf(usb).removeUsbDevice(sensor);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
		phone.run(Duration.ofMillis(1100));
		assertFalse(status.isChecked());
		assertEquals(R.raw.win_hardware_remove, shadowOf(SoundManager.mp).getSourceResId());
		shadowOf(usb).addOrUpdateUsbDevice(sensor, true);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		phone.run(Duration.ofMillis(1100));
		assertTrue(status.isChecked());
		assertEquals(R.raw.win_hardware_insert, shadowOf(SoundManager.mp).getSourceResId());
	}

	/**
	 * Types the device serial, sensor serial, threshold and seconds in that order; the prefecture
	 * is set separately through choosePrefecture.
	 */
	private void fill(String device, String sensor, String threshold, String seconds) {
		type(R.id.txtSettingsDeviceSerial, device);
		type(R.id.txtSettingsSensorSerial, sensor);
		type(R.id.txtSettingsThresholdValue, threshold);
		type(R.id.txtSettingsMeasuringSeconds, seconds);
	}

	private Dialog prefectureDialog() {
		click(R.id.txtSettingsPrefectureName);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Selects the row at index and confirms with OK; index 0 would leave OK disabled.
	 */
	private void choosePrefecture(int index) {
		Dialog dialog = prefectureDialog();
		((ListView) dialog.findViewById(R.id.lsvPrefectureEntries)).performItemClick(null, index, 0);
		dialog.findViewById(R.id.btnDialogPositive).performClick();
	}

}
