package jp.co.renrevan.helpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The member search criteria typed on the check-up screen.
 */
public class PatientParams {

	public static String MCODE = "";
	public static String FNAME = "";
	public static String LNAME = "";
	public static String EMAIL = "";
	public static String LNAMEK = "";
	public static String FNAMEK = "";
	public static String TEL = "";

	/**
	 * Query keys, each carrying its own "=", mapped to the criteria.
	 */
	public static Map<String, String> getArrayItems() {
		Map<String, String> items = new LinkedHashMap<String, String>();
		items.put("mcode=", MCODE);
		items.put("lname=", LNAME);
		items.put("fname=", FNAME);
		items.put("lname_kana=", LNAMEK);
		items.put("fname_kana=", FNAMEK);
		items.put("tel=", TEL);
		items.put("email=", EMAIL);
		return items;
	}
}
