package jp.co.renrevan.helpers;

import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * The session cookies of the last sign-in, shared by the HTTP requests and the web views.
 */
public class CookieStoreHelper {

	public static BasicCookieStore cookieStore = new BasicCookieStore();
	public static List<Cookie> cookies = new ArrayList<Cookie>();

	/**
	 * Hands the session cookies to the web views' cookie manager.
	 */
	public static void SyncYourCookies(WebView webView) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (Cookie c : cookieStore.getCookies()) {
			cookieManager.setCookie(HTTPHelper.BASE_URL, c.getName() + "=" + c.getValue());
		}
	}
}
