/*
 * Shows and edits the app's stored settings (device and sensor serials, threshold, measuring
 * seconds, prefecture, language) and shows live network and USB sensor status. onActivityCreated
 * calls Initialize, which loads stored values into the views and decides whether the form opens
 * editable. It also starts the network probe and sensor detection, registers a USB receiver and
 * wires the buttons. The OK button runs validateSerials, validateThresholdandSeconds and
 * isPrefectureSet; on success it writes the values, applies the locale and restarts MainActivity,
 * otherwise it shows warning dialogs. onDestroy unregisters the receiver that Initialize
 * registered.
 */
package jp.co.renrevan.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import jp.co.renrevan.adapters.PrefectureAdapter;
import jp.co.renrevan.commons.Logger;
import jp.co.renrevan.commons.Utilities;
import jp.co.renrevan.device.helper.KineticDeviceHelper;
import jp.co.renrevan.device.helper.SoundManager;
import jp.co.renrevan.helpers.Configs;
import jp.co.renrevan.helpers.NetworkConnectionHelper;
import jp.co.renrevan.helpers.PrefectureHelper;
import jp.co.renrevan.helpers.PreferenceValues;
import jp.co.renrevan.kineticforumapp.MainActivity;
import jp.co.renrevan.kineticforumapp.NavigationList;
import jp.co.renrevan.kineticforumapp.R;

public class SettingsFragment extends Fragment {

	Button btnCancelSettings, btnOkSettings;
	ToggleButton sensorStatus, networkStatus, languageToggle;
	TextView deviceSerial, languageLabel;
	EditText sensorSerial, thresholdValue, measuringSeconds;
	TextView prefectureName;
	
	/**
	 * Last result of detectSensor; USB attach and detach broadcasts refresh it, and
	 * setSensorStatus shows it.
	 */
	boolean isThereSensor;
	BroadcastReceiver usbReceiver;
	private static SettingsFragment instance;
	/**
	 * isVerified comes from the stored settings button status and decides whether Cancel unlocks
	 * the fields; isModifying becomes true when editing is unlocked and false after a successful
	 * save.
	 */
	private boolean isVerified = false, isModifying=false;
	PrefectureAdapter adapter = new PrefectureAdapter();
	/**
	 * Read from preferences when the fragment object is built; -1 means no prefecture is stored,
	 * as the checks in Initialize and the dialog treat it.
	 */
	int selectedPrefectureIndex = PreferenceValues.getPrefecture();
	
	public static SettingsFragment optInstance() {
		return (instance != null) ? instance : new SettingsFragment();
	}

	/**
	 * The argument bundle is attached empty; nothing is read from it in this class.
	 */
	public static SettingsFragment newInstance() {
		SettingsFragment fragment = new SettingsFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	public SettingsFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Sets the action bar title and marks drawer entry 4 as selected before the views are
		// wired.
		NavigationList.SetActionBar(R.string.TAG_SETTINGS);
		NavigationList.SetSelectedItem(4);

		// getView is not null here because onCreateView has already returned the inflated layout.
		Initialize(getView());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
    
    /**
     * Set by any click on the language toggle, even one that toggles it back, and read by OK to
     * decide whether to write a language; while the toggle is GONE it cannot be clicked, so it
     * stays false.
     */
    boolean langChange = false;
	private void Initialize(View v) {
		
		deviceSerial = (TextView) v.findViewById(R.id.txtSettingsDeviceSerial);
		sensorSerial = (EditText) v.findViewById(R.id.txtSettingsSensorSerial);
		sensorStatus = (ToggleButton) v.findViewById(R.id.tglSensorStatus);
		networkStatus = (ToggleButton) v.findViewById(R.id.tglNetworkStatus);
		thresholdValue = (EditText) v.findViewById(R.id.txtSettingsThresholdValue);
		measuringSeconds = (EditText) v.findViewById(R.id.txtSettingsMeasuringSeconds);
		prefectureName = (TextView) v.findViewById(R.id.txtSettingsPrefectureName);
		btnCancelSettings = (Button) v.findViewById(R.id.btnCancelSettings);
		btnOkSettings = (Button) v.findViewById(R.id.btnOkSettings);
		languageToggle = (ToggleButton)v.findViewById(R.id.tglLanguage);
		languageLabel = (TextView)v.findViewById(R.id.LanguageLabel);
		
		// Both views are hidden, but the toggle's checked state is still set from the stored
		// language just below.
		languageToggle.setVisibility(View.GONE);
		languageLabel.setVisibility(View.GONE);
		isVerified = PreferenceValues.getSettingsButtonStatus();
		deviceSerial.setText(PreferenceValues.getDeviceSerial());
		sensorSerial.setText(PreferenceValues.getSensorSerial());
		thresholdValue.setText(PreferenceValues.getThresholdValue());
		measuringSeconds.setText(PreferenceValues.getMeasuringSeconds());
		
		if(PreferenceValues.getLanguage().equals(PreferenceValues.TAG_LANGUAGE_JA))
			languageToggle.setChecked(true);
		else
			languageToggle.setChecked(false);
		
		// Fields are unlocked with OK shown only on a first start whose settings are not yet
		// verified; in every other case Cancel is shown and acts as the edit button.
		if (!isVerified && PreferenceValues.isFirstStart()){
			prefectureName.setEnabled(true);
			deviceSerial.setEnabled(true);
			sensorSerial.setEnabled(true);
			thresholdValue.setEnabled(true);
			measuringSeconds.setEnabled(true);
			languageToggle.setEnabled(true);
			btnCancelSettings.setVisibility(View.GONE);
			btnOkSettings.setVisibility(View.VISIBLE);
		}
		else {
			btnCancelSettings.setVisibility(View.VISIBLE);
			btnOkSettings.setVisibility(View.GONE);
		}

		// The network toggle is filled in later by an AsyncTask, and the sensor toggle after a
		// one-second delay, so both may briefly show their layout defaults.
		setNetworkStatus();
		isThereSensor = detectSensor();
		setSensorStatus(isThereSensor);

		// Attaching or detaching a USB device looks for the sensor again, so another device does
		// not change the status. Other actions just re-apply the current value.
		usbReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
					isThereSensor = detectSensor();
					SoundManager.playSound(context, SoundManager.SENSOR_DETECTED);
				} 
				else {
					if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
						isThereSensor = detectSensor();
						SoundManager.playSound(context, SoundManager.SENSOR_DETACHED);
					}
				}
				setSensorStatus(isThereSensor);
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		// Registered on MainActivity's context rather than the fragment's, so onDestroy must
		// unregister it through that same context.
		MainActivity.getContext().registerReceiver(usbReceiver, filter);
		
		prefectureName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrefectureDialog();
			}
		});
   
		// Only when isVerified is false does this unlock the fields and swap Cancel for OK; when
		// it is true the click does nothing.
		btnCancelSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isVerified){
					isModifying = true;
					prefectureName.setEnabled(true);
					deviceSerial.setEnabled(true);
					sensorSerial.setEnabled(true);
					thresholdValue.setEnabled(true);
					measuringSeconds.setEnabled(true);
					languageToggle.setEnabled(true);
					
					btnCancelSettings.setVisibility(View.GONE);
					btnOkSettings.setVisibility(View.VISIBLE);
				}
			}
		});
		
		btnOkSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// validateSerials runs once, first, because it also writes the serials and may
					// reset the used sensor count even when a later check fails.
					boolean serialsValid = validateSerials();
					// The && chain short-circuits, so the prefecture is checked only when serials
					// and numbers both pass.
					if (serialsValid && validateThresholdandSeconds() && isPrefectureSet()) {
						Configs.configChanged = true;
						isModifying = false;
						Locale newLocale = null;
						String msg = getString(R.string.notifMessageSettings);
						if(langChange)
						
						{	
								if (languageToggle.isChecked()){
									PreferenceValues.setLanguage(PreferenceValues.TAG_LANGUAGE_JA);
									newLocale = new Locale("ja");
								}
								else{
									PreferenceValues.setLanguage(PreferenceValues.TAG_LANGUAGE_EN);
									newLocale = new Locale("en");
								}
								PrefectureHelper.toggleLanguage();
						}
						KineticDeviceHelper.readyForScanning = true;

						// The serials are written here again, after validateSerials already stored
						// them.
						PreferenceValues.setDeviceSerial(String.valueOf(deviceSerial.getText()));
						PreferenceValues.setSensorSerial(String.valueOf(sensorSerial.getText()));
						PreferenceValues.setThresholdValue(String.valueOf(thresholdValue.getText()));
						PreferenceValues.setMeasuringSeconds(String.valueOf(measuringSeconds.getText()));
						// Records today's date as a yyyy-MM-dd string.
						PreferenceValues.setUsedDeviceStartDate(getCurrentDate());
						
						// When langChange is false, newLocale is still null when it is put into
						// the configuration.
						Configuration config = new Configuration();
						config.locale = newLocale;
						getResources().updateConfiguration(config, getResources().getDisplayMetrics());
						
						// Drawer titles are reloaded after the configuration update so they come
						// from the resources of the newly set locale.
						NavigationList.navMenuTitles = getResources().getStringArray(R.array.drawer_items);
						// Restart the main activity so the new settings take effect
						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						getActivity().finish();
						startActivity(intent);
						
						// msg was fetched before the locale changed, so it uses the previous
						// language's string; it is shown through MainActivity's context because
						// this activity has just been finished.
						Toast.makeText(MainActivity.getContext(), msg, Toast.LENGTH_SHORT).show();
						
					} else {
						Configs.configChanged = false;
						
						// This check is separate from the serial and threshold branch below, so up
						// to two warning dialogs can open at once.
						if (!isPrefectureSet())
							NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle,
									R.string.dialogPrefectureNotSet, false, R.drawable.ic_action_warning);

						// Wrong serials are named first; the threshold dialog shows only when the
						// serials are right.
						if (serialsValid && !validateThresholdandSeconds()) {
							NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle,
									R.string.dialogInvalidThresholdSeconds, false, R.drawable.ic_action_warning);
						} else {
							if (!serialsValid) {
								NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle,
										R.string.dialogValidationSettings, false, R.drawable.ic_action_warning);
							}
						}

					}
				} catch (Exception e) {
					// Any exception while saving is mailed as a bug report off the UI thread. The
					// subject's time has hour precision with a literal 00, so at 14:37 it ends in
					// @1400. A failure to send is only logged.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... arg0) {
							try {
								SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'@'HH'00'");
								String subject = "[Kinetic Forum App-Settings Error] " + f.format(new Date());
								NetworkConnectionHelper.sendBug(subject, Logger.getStackTraceError(e));
							} catch (Exception ex) {
								Logger.LogServer("Mail Support", ex);
							}
							return null; 
						}
					}.execute();
				}
			}
		});
		
    	
    	languageToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				langChange = true;
				
			}
			
		});
		

		// With -1 the layout's own text stays, which is the placeholder isPrefectureSet checks
		// for.
		if (selectedPrefectureIndex != -1)
			prefectureName.setText(PrefectureHelper.getPrefectureNameAt(selectedPrefectureIndex));

		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// An exception here, such as from a receiver that was never registered, is logged
			// instead of propagating out of onDestroy.
			MainActivity.getContext().unregisterReceiver(usbReceiver);
		} catch (Exception e) {
			Logger.LogServer(e);
		}
	}

	// The placeholder text means no prefecture has been chosen yet
	private boolean isPrefectureSet() {
		// The whole text must equal the placeholder exactly; any other text, including an empty
		// one, counts as set.
		return !String.valueOf(prefectureName.getText()).equals("地域を選択してください");
	}

	private boolean validateThresholdandSeconds() {
		String currentThreshold = String.valueOf(thresholdValue.getText());
		String currentMeasureSeconds = String.valueOf(measuringSeconds.getText());
		// Both fields need only pass Utilities.isNumeric; no range is checked here.
		return (Utilities.isNumeric(currentThreshold) && Utilities.isNumeric(currentMeasureSeconds));
	}

	/**
	 * Makes one GET request off the UI thread and checks the network toggle only for HTTP 200; any
	 * other code, or an IOException that leaves responseCode at 0, unchecks it.
	 */
	public void setNetworkStatus() {
		new AsyncTask<Void, Void, Void>() {
			int responseCode = 0;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					URL url = new URL("https://www.google.com/webhp?hl=en");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					responseCode = conn.getResponseCode();
					conn.disconnect();
				} catch (MalformedURLException e) {
					Logger.LogServer(e);
				} catch (IOException e) {
					Logger.LogServer(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread, so the toggle can be touched here.
				networkStatus.setChecked((responseCode == HttpURLConnection.HTTP_OK) ? true : false);
			}
		}.execute();
	}

	private void setSensorStatus(final boolean sensorDetected) {
		// The Handler binds to the calling thread's looper, which is the UI thread for every
		// caller shown, and applies the value after 1000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				sensorStatus.setChecked(sensorDetected);

			}
		}, 1000);
	}

	/**
	 * Walks the attached USB devices and returns true at the first one whose vendor and product
	 * ids both match KineticDeviceHelper's; a null entry stops the walk, and an exception is
	 * logged and gives false.
	 */
	private boolean detectSensor() {
		try {
			UsbManager mUsbManager = (UsbManager) MainActivity.getContext().getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			UsbDevice device = null;
			while (deviceIterator.hasNext()) {
				device = deviceIterator.next();
				if (device != null) {
					if (device.getVendorId() == KineticDeviceHelper.VENDORID && device.getProductId() == KineticDeviceHelper.PRODUCTID) {
						return true;
					}
				} else {
					break;
				}
			}
		} catch (Exception e) {
			Logger.LogServer("DetectSensor:" + e);
		}
		return false;
	}

	private String getCurrentDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		return dateFormat.format(date);
	}
	
	/**
	 * Passes only if both serials are numeric, at least JAN13_LENGTH long and valid JAN13 codes,
	 * with the device serial starting with an even digit and the sensor serial with an odd one, so
	 * a device serial starting 4 and a sensor serial starting 3 pass those two digit tests. On a
	 * pass both serials are stored at once, before OK checks anything else.
	 */
	private boolean validateSerials() {
		boolean flag = false;
		String oldSensor = PreferenceValues.getSensorSerial();
		String currentSensor = String.valueOf(sensorSerial.getText());
		String devSerial = String.valueOf(deviceSerial.getText());
		if (Utilities.isNumeric(devSerial) && Utilities.isNumeric(currentSensor)
				&& Integer.parseInt(String.valueOf(devSerial.charAt(0))) % 2 == 0
				&& Integer.parseInt(String.valueOf(currentSensor.charAt(0))) % 2 != 0
				&& devSerial.length() >= KineticDeviceHelper.JAN13_LENGTH
				&& currentSensor.length() >= KineticDeviceHelper.JAN13_LENGTH
				&& KineticDeviceHelper.isValidJAN13Code(currentSensor)
				&& KineticDeviceHelper.isValidJAN13Code(devSerial) && (!devSerial.equals(""))
				&& (!currentSensor.equals(""))) {

			// A changed sensor serial always resets the used sensor count to 0 and clears
			// isSensorMax; an unchanged one while isSensorMax is true only shows the used-sensor
			// warning, and validation still returns true.
			if (KineticDeviceHelper.isSensorMax) {
				if (!oldSensor.equals(currentSensor)) {
					PreferenceValues.setSensorSerial(currentSensor);
					PreferenceValues.setDeviceSerial(devSerial);
					PreferenceValues.setUsedSensorCount(0);
					KineticDeviceHelper.isSensorMax = false;
				} else {
					PreferenceValues.setSensorSerial(currentSensor);
					PreferenceValues.setDeviceSerial(devSerial);
					NetworkConnectionHelper.notifDialog(MainActivity.getContext(), R.string.dialogTitle,
							R.string.dialogUsedSensor, false, R.drawable.ic_action_warning);
				}
			} else {
				if (!oldSensor.equals(currentSensor)) {
					PreferenceValues.setSensorSerial(currentSensor);
					PreferenceValues.setDeviceSerial(devSerial);
					PreferenceValues.setUsedSensorCount(0);
					KineticDeviceHelper.isSensorMax = false;
				} else {
					PreferenceValues.setSensorSerial(currentSensor);
					PreferenceValues.setDeviceSerial(devSerial);
				}
			}
			flag = true;
		}
		return flag;
	}

	private void showPrefectureDialog() {

		// Kept so the negative button can restore the index; the positive button is the one path
		// in this dialog that stores a new prefecture.
		final int originalSelectedPrefectureIndex = selectedPrefectureIndex;
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_prefecture);
		dialog.setCancelable(true);

		Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		// Sizes the dialog to 85% of screen width and 80% of height, so a 1080x1920 screen gives
		// 918x1536.
		dialog.getWindow().setLayout((int) (screenSize.x * 0.85f), (int) (screenSize.y * 0.8f));

		final ListView prefectureList = (ListView) dialog.findViewById(R.id.lsvPrefectureEntries);
		final Button negativeButton = (Button) dialog.findViewById(R.id.btnDialogNegative);
		final Button positiveButton = (Button) dialog.findViewById(R.id.btnDialogPositive);

		prefectureList.setAdapter(adapter);
		prefectureList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 keeps the positive button disabled, so the first row can never be
				// confirmed; any later row enables it.
				selectedPrefectureIndex = position;
				System.out.println("SELECTED:" + selectedPrefectureIndex);

				if (selectedPrefectureIndex == -1) {
					positiveButton.setEnabled(false);
				} else {
					if (selectedPrefectureIndex == 0) {
						positiveButton.setEnabled(false);
					} else {
						if (!positiveButton.isEnabled())
							positiveButton.setEnabled(true);
					}
				}
			}
		});
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prefectureName.setText(adapter.getItemName(selectedPrefectureIndex));
				// The same index is written to preferences and used to name the row, so the stored
				// value is an adapter position.
				PreferenceValues.setPrefecture(selectedPrefectureIndex);
				dialog.dismiss();
			
			}
		});
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPrefectureIndex = originalSelectedPrefectureIndex;
				dialog.dismiss();
			}
		});

		dialog.show();

		// Scroll the current selection to the middle of the list once it has been laid out
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (selectedPrefectureIndex != -1) {
					prefectureList.setItemChecked(selectedPrefectureIndex, true);
					View row = prefectureList.getAdapter().getView(selectedPrefectureIndex, null, null);
					// measure(0, 0) passes UNSPECIFIED specs so the row reports its natural
					// height; with a list 800 px tall and a row 60 px tall, the row is placed 370
					// px from the top.
					row.measure(0, 0);
					prefectureList.setSelectionFromTop(selectedPrefectureIndex, prefectureList.getHeight() / 2
							- row.getMeasuredHeight() / 2);
					positiveButton.setEnabled(true);
				} else {
					// With no stored prefecture the positive button stays disabled until a row
					// other than the first is clicked.
					positiveButton.setEnabled(false);
				}
			}
		});
	}
}
