package jp.co.renrevan.helpers;

import android.content.Context;

import jp.co.renrevan.commons.Logger;

import org.json.JSONArray;

public class JSONHelper {

	/**
	 * The JSON array the server answers, or null when nothing came.
	 */
	public static JSONArray getJSONFromUrl(String url, Context context) {
		if (!NetworkConnectionHelper.isConnectionAvailable(context)) {
			return null;
		}
		try {
			String body = NetworkConnectionHelper.getResponseText(url);
			return body.trim().length() == 0 ? null : new JSONArray(body);
		} catch (Exception e) {
			Logger.LogServer(e);
			return null;
		}
	}
}
