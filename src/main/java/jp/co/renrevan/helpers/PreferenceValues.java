/*
 * Wraps one private SharedPreferences file holding app settings: language, chosen prefecture,
 * first-start state, remembered login, sensor and device serials, sport choices, sensor usage and
 * measurement settings. Each setter opens an editor, writes one key and commits at once; each
 * getter reads that key with a fixed default for when it was never written. All members are static
 * and share the single preferences handle created when the class loads.
 */
package jp.co.renrevan.helpers;

import android.app.Activity;
import android.content.SharedPreferences;

import jp.co.renrevan.kineticforumapp.SplashActivity;

public class PreferenceValues {

	/**
	 * Created during class initialisation from SplashActivity.getContext(), so that context must
	 * be available before any member of this class is first touched; if it is null, class loading
	 * fails with an exception.
	 */
	private static SharedPreferences sharedPrefs = SplashActivity.getContext()
	.getSharedPreferences("jp.co.renrevan.kineticforumapp", Activity.MODE_PRIVATE);	
	
	/**
	 * Key names are fixed strings stored on the device; renaming one orphans the value already
	 * saved under the old name.
	 */
	private static final String IS_FIRST_START = "jp.co.renrevan.kinectforum.IS_FIRST_START";
	private static final String LANGUAGE = "jp.co.renrevan.kinectforum.LANGUAGE";
	private static final String PREFECTURE = "jp.co.renrevan.kinectforum.PREFECTURE";
	private static final String CONFIG_BUTTON = "jp.co.renrevan.kinectforum.CONFIG_BUTTON";
	/**
	 * Stored language codes; getLanguage falls back to TAG_LANGUAGE_JA, and PrefectureHelper
	 * compares the stored value against it with equals.
	 */
	public static String TAG_LANGUAGE_JA = "ja";
	public static String TAG_LANGUAGE_EN = "en";

	private static final String P_SENSOR_SERIAL = "jp.co.renrevan.kineticforum.SENSOR_SERIAL";
	private static final String P_DEVICE_SERIAL = "jp.co.renrevan.kineticforum.DEVICE_SERIAL";
	/**
	 * Each of these two keys is shared by two method pairs: setUsername/getUsername and
	 * setRememberUSERNAME/getRememberUSERNAME read and write the same value, as do the two
	 * password pairs.
	 */
	private static final String REMEMBER_USERNAME = "jp.co.renrevan.kineticforum.REMEMBER_USERNAME";
	private static final String REMEMBER_PASSWORD = "jp.co.renrevan.kineticforum.REMEMBER_PASSWORD";
	private static final String REMEMBER_CONFIGCHANGE = "jp.co.renrevan.kineticforum.REMEMBER_CONFIGCHANGE";
	private static final String P_SPORTS = "jp.co.renrevan.kineticforum.P_SPORTS";
	private static final String P_SPORTS_OPTIONAL = "jp.co.renrevan.kineticforum.P_SPORTS_OPTIONAL";
	private static final String SENSOR_COUNT = "jp.co.renrevan.kineticforum.SENSOR_COUNT";
	private static final String SENSOR_START_DATE = "jp.co.renrevan.kineticforum.SENSOR_START_DATE";
	
	/**
	 * Unlike the private keys above, these two key names are public.
	 */
	public static String TAG_THRESHOLD_VALUE = "jp.co.renrevan.kineticforum.THRESHOLD_VALUE";
	public static String TAG_MEASURING_SECONDS = "jp.co.renrevan.kineticforum.MEASURING_SECONDS";

	public static void setPatientSportOptional(String sportString) {
		
		// commit() writes to storage synchronously on the calling thread, and its boolean success
		// result is not checked here or in any other setter.
		sharedPrefs.edit().putString(P_SPORTS_OPTIONAL, sportString).commit();
		
	}//set Patient Sport Optional	
	
	public static String getPatientSportOptional() {
		
		return sharedPrefs.getString(P_SPORTS_OPTIONAL, "");
		
	}// get Patient Sport Optional
	

	public static void setConfigchanged(boolean configchanged) {

		sharedPrefs.edit().putBoolean(REMEMBER_CONFIGCHANGE, configchanged).commit();

	} // set Config changed
	
	public static boolean getConfigchanged() {

		// Defaults to false when never set.
		return sharedPrefs.getBoolean(REMEMBER_CONFIGCHANGE, false);

	} // get Config changed
	
	public static String getPassword() {

		return sharedPrefs.getString(REMEMBER_PASSWORD, "");

	}// get Password

	public static void setPassword(String password) {

		sharedPrefs.edit().putString(REMEMBER_PASSWORD, password).commit();

	} // set Password

	public static String getUsername() {

		return sharedPrefs.getString(REMEMBER_USERNAME, "");

	}// get USERNAME

	public static void setUsername(String username) {

		sharedPrefs.edit().putString(REMEMBER_USERNAME, username).commit();

	}//set USERNAME

	public static boolean isFirstStart() {

		// Returns true until firstStartAccomplised has stored false; clearing the app's data makes
		// it true again.
		return sharedPrefs.getBoolean(IS_FIRST_START, true);

	}//function

	public static void firstStartAccomplised() {

		sharedPrefs.edit().putBoolean(IS_FIRST_START, false).commit();

	}//function

	public static String getLanguage() {

		// With nothing stored, the app is treated as Japanese.
		return sharedPrefs.getString(LANGUAGE, TAG_LANGUAGE_JA);

	}//function

	public static void setLanguage(String language) {

		sharedPrefs.edit().putString(LANGUAGE, language).commit();

	}//function
	
	public static int getPrefecture() {
		
		// -1 means no prefecture has been saved; it is not a valid PrefectureHelper position, so
		// check for it before indexing that table.
		return sharedPrefs.getInt(PREFECTURE, -1);
		
	}//function
	
	public static void setPrefecture(int prefecture) {
		
		sharedPrefs.edit().putInt(PREFECTURE, prefecture).commit();
		
	}//function
	
	public static void setSettingsButtonStatus(boolean isOk) {
		
		sharedPrefs.edit().putBoolean(CONFIG_BUTTON, isOk).commit();
		
	}//function
	
	public static boolean getSettingsButtonStatus() {
		
		return sharedPrefs.getBoolean(CONFIG_BUTTON, false);
		
	}//function
	
	public static void setSensorSerial(String serial) {

		sharedPrefs.edit().putString(P_SENSOR_SERIAL, serial).commit();
		
	} // setSensorSerial
	
	public static String getSensorSerial() {

		return sharedPrefs.getString(P_SENSOR_SERIAL, "");
		
	} // getSensorSerial
	
	public static void setDeviceSerial(String serial) {

		sharedPrefs.edit().putString(P_DEVICE_SERIAL, serial).commit();
		
	} // setDeviceSerial
	
	public static String getDeviceSerial() {

		return sharedPrefs.getString(P_DEVICE_SERIAL, "");
		
	} // getDeviceSerial
	
	public static void setRememberUSERNAME(String USERNAME) {
		
		sharedPrefs.edit().putString(REMEMBER_USERNAME, USERNAME).commit();
		
	}// setUSERNAME
	
	public static String getRememberUSERNAME() {
		
		// Same key and default as getUsername.
		return sharedPrefs.getString(REMEMBER_USERNAME, "");
		
	}// get USERNAME
	
	public static void setRememberPASSWORD(String PASSWORD) {
		
		sharedPrefs.edit().putString(REMEMBER_PASSWORD, PASSWORD).commit();
		
	}// set PASSWORD
	
	public static String getRememberPASSWORD() {
		
		return sharedPrefs.getString(REMEMBER_PASSWORD, "");
		
	}// get PASSWORD
	
	public static void setPatientSport(String sportString) {
		
		sharedPrefs.edit().putString(P_SPORTS, sportString).commit();
		
	}// set Patient Sport
	
	public static String getPatientSport() {
		
		return sharedPrefs.getString(P_SPORTS, "");
		
	}// get Patient Sport

	public static void setUsedSensorCount(int useCount) {
		
		sharedPrefs.edit().putInt(SENSOR_COUNT, useCount).commit();
		
	}//set Used Sensor Count
	
	public static int getUsedSensorCount() {
		
		// Starts at 0; the count changes only through setUsedSensorCount, nothing here increments
		// it.
		return sharedPrefs.getInt(SENSOR_COUNT, 0);
		
	}//get Used Sensor Count
	
	public static void setUsedDeviceStartDate(String dateString) {
		
		// Stored under SENSOR_START_DATE as whatever string the caller passes; no date format is
		// checked.
		sharedPrefs.edit().putString(SENSOR_START_DATE, dateString).commit();
		
	}//set Devices Start Date
	
	public static String getUsedDevicesStartDate() {

		return sharedPrefs.getString(SENSOR_START_DATE, "");
		
	}//get Devices Start Date
	
	/**
	 * Kept as a string because the value is stored with putString and read with getString; callers
	 * parse it themselves.
	 */
	public static final String DEFAULT_THRESHOLD = "8";
	public static void setThresholdValue(String threshold) {

		sharedPrefs.edit().putString(TAG_THRESHOLD_VALUE, threshold).commit();
		
	}//function
	
	public static String getThresholdValue() {

		// Returns "8" until a threshold has been set.
		return sharedPrefs.getString(TAG_THRESHOLD_VALUE, DEFAULT_THRESHOLD);
		
	}//function
	
	/**
	 * Default returned by getMeasuringSeconds when nothing is stored; like the threshold it is a
	 * string.
	 */
	public static final String DEFAULT_MEASURING_SECONDS = "5";
	public static void setMeasuringSeconds(String measuringSeconds) {

		sharedPrefs.edit().putString(TAG_MEASURING_SECONDS, measuringSeconds).commit();
		
	}//function
	
	public static String getMeasuringSeconds() {

		return sharedPrefs.getString(TAG_MEASURING_SECONDS, DEFAULT_MEASURING_SECONDS);
		
	}//function

}//class
