package jp.co.renrevan.helpers;

/**
 * Addresses of the clinic web server. Every URL hangs off BASE_URL, which points at this
 * machine.
 */
public class HTTPHelper {

	public static final String BASE_URL = "http://127.0.0.1:8089";

	public static String BASIC_AUTH = "";
	public static String NEWS_READER = "";
	public static String PATIENT_CRITERIA = "";
	public static String SPORTS_ID_ONE = "";
	public static String SPORTS_ID_TWO = "";

	// Hidden credentials of the web pages' basic authentication (see Obfuscate)
	public static byte[] URL_USERNAME = {};
	public static byte[] URL_PASSWORD = {};

	// %s user, %s password (both URL-encoded)
	public static final String LOGIN_URL = BASE_URL + "/appweb/login?login_id=%s&password=%s";
	public static final String SPORTS_URL = BASE_URL + "/appweb/api/sports";
	// %s clinic id, %s page
	public static final String NEWS_URL = BASE_URL + "/appweb/api/news?clinic_code=%s&page=%s";
	// The patient criteria are appended
	public static final String GET_PATIENT_URL = BASE_URL + "/appweb/api/patient?";
	// "key=value&" pairs are appended
	public static final String MEMBER_URL = BASE_URL + "/appweb/patient/search?";
	// Reaching this page hands its query, the patient criteria, to the native measurement screen
	public static final String MEASUREMENT_NATIVE_URL = BASE_URL + "/appweb/patient/measure_native";
	public static final String REGISTER_URL = BASE_URL + "/appweb/patient/register";
	public static final String SHOP_URL = BASE_URL + "/appweb/shop";
	// criteria, sports 1, sports 2, prefecture, then the right and left value of five parts
	public static final String DATA_RESULT_URL = BASE_URL + "/appweb/patient/measure_result?%s"
			+ "&sports_id=%s&sports_id2=%s&prefecture=%s"
			+ "&scalene_r=%s&scalene_l=%s&side_chest_r=%s&side_chest_l=%s&snuff_box_r=%s&snuff_box_l=%s"
			+ "&patellar_r=%s&patellar_l=%s&malleolus_r=%s&malleolus_l=%s";
	public static final String PATIENT_ADVICE_URL = BASE_URL + "/appweb/patient/advice";
	// %s clinic id, device serial, sensor serial, start date, used count
	public static final String DEVICE_INFO_URL = BASE_URL + "/appweb/api/device?clinic_code=%s"
			+ "&device_serial=%s&sensor_serial=%s&start_date=%s&count=%s";
	public static final String BUG_REPORT_URL = BASE_URL + "/appweb/api/bug";
	// %s longitude, %s latitude
	public static final String WEATHER_URL = BASE_URL + "/weather?lon=%s&lat=%s";
}
