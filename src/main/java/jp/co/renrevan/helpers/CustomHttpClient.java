/*
 * Each call builds a new DefaultHttpClient with default settings, and nothing is reused between
 * calls.
 */
package jp.co.renrevan.helpers;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class CustomHttpClient {

	public static HttpClient getNewHttpClient() {
		return new DefaultHttpClient();
	}
}
