package jp.co.renrevan.helpers;

import java.util.ArrayList;

/**
 * Session and navigation state shared by the activities and fragments.
 */
public class Configs {

	// Session cookies copied at sign-in
	public static String RANSU = "";
	public static String SSL_RANSU = "";
	public static String CLINIC_ID = "";

	public static boolean isGuest = false;
	public static boolean isDebugLogin = false;
	public static boolean isDebugLogOn = false;
	public static boolean configChanged = false;
	public static boolean fromMeasurement = false;
	public static boolean fromSearch = false;

	// Sports from the server: index i of both lists is the same sport
	public static ArrayList<String> sportsIdItems = new ArrayList<String>();
	public static ArrayList<String> sportsListItems = new ArrayList<String>();
}
