/*
 * Every request goes through execute, which adds the Authorization header and binds the shared
 * CookieStoreHelper store, so later requests and the web views reuse the session cookies. The
 * other request methods are built on execute; isValidResponse runs getHttpResponse on a worker
 * thread and waits for it. webDialog starts the status update task and copies the same cookies
 * into its WebView.
 */
package jp.co.renrevan.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.renrevan.commons.Logger;
import jp.co.renrevan.dbhelpers.KineticDataAccess;
import jp.co.renrevan.kineticforumapp.NavigationList;
import jp.co.renrevan.kineticforumapp.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Network checks, requests to the clinic server and the app's common dialogs.
 */
public class NetworkConnectionHelper {

	public static boolean isConnectionAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network, getActiveNetworkInfo gives null, which counts as false;
		// a network that is still connecting also gives false.
		return info != null && info.isConnected();
	}

	public static void notifDialog(Context context, int title, int message, boolean cancelable, int icon) {
		// The OK button has no listener, so tapping it only closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setIcon(icon)
				.setPositiveButton(R.string.btnOk, null)
				.show();
	}

	/**
	 * Yes signs out through NavigationList.doLogout; no closes the dialog.
	 */
	public static void LogoutDialog(Activity activity, int title, int message, boolean cancelable, int icon) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setIcon(icon)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NavigationList.doLogout();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	/**
	 * Blocks the calling thread until the server has answered the URL.
	 */
	public static boolean isValidResponse(final String url) {
		try {
			// This runs on the thread pool rather than AsyncTask's serial default, so it does not
			// queue behind tasks started with execute(). get() then waits for the result.
			return new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					return getHttpResponse(url);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
		} catch (Exception e) {
			Logger.LogServer(e);
			return false;
		}
	}

	/**
	 * True when a GET of the URL answers 200.
	 */
	public static boolean getHttpResponse(String url) {
		try {
			HttpResponse response = execute(new HttpGet(url));
			// Consuming the body releases the connection. A response with no body throws here and
			// so falls through to false.
			response.getEntity().consumeContent();
			// Only exactly 200 passes, so 201 or 404 both give false.
			return response.getStatusLine().getStatusCode() == 200;
		} catch (Exception e) {
			Logger.LogServer(e);
			return false;
		}
	}

	/**
	 * Posts an error report to the server. Call it off the UI thread.
	 */
	public static void sendBug(String subject, String body) throws IOException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("subject", subject));
		form.add(new BasicNameValuePair("body", body));
		HttpPost post = new HttpPost(HTTPHelper.BUG_REPORT_URL);
		// The form is URL-encoded as UTF-8, so non-ASCII text in the subject or body is kept
		// intact.
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		// Unlike the checks above, this does not catch failures, so an IOException reaches the
		// caller.
		execute(post).getEntity().consumeContent();
	}

	/**
	 * The current weather at the coordinates, as JSON text.
	 */
	public static String getWeatherData(String lon, String lat) throws IOException {
		return getResponseText(String.format(HTTPHelper.WEATHER_URL, lon, lat));
	}

	static String getResponseText(String url) throws IOException {
		// The status code is not checked, so an error page's body is returned as text too. UTF-8
		// is used when the response names no charset.
		return EntityUtils.toString(execute(new HttpGet(url)).getEntity(), "UTF-8");
	}

	/**
	 * Sends the request with the session cookies.
	 */
	private static HttpResponse execute(HttpUriRequest request) throws IOException {
		request.addHeader("Authorization", HTTPHelper.BASIC_AUTH);
		BasicHttpContext localContext = new BasicHttpContext();
		// Because this store is the context's cookie store, cookies from responses are saved into
		// it and sent again later, even though each call builds a new client.
		localContext.setAttribute(ClientContext.COOKIE_STORE, CookieStoreHelper.cookieStore);
		return CustomHttpClient.getNewHttpClient().execute(request, localContext);
	}

	/**
	 * Shows the news entry's page in a dialog and marks the entry read (params: endpoint, member,
	 * news id).
	 */
	public static void webDialog(Activity activity, int layout, String title, String url, String[] params,
			KineticDataAccess newsDA) {
		final Dialog dialog = new Dialog(activity);
		// This must come before setContentView, because Android refuses window features requested
		// once content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);

		((TextView) dialog.findViewById(R.id.txtNewsDetailsTitle)).setText(title);
		WebView webView = (WebView) dialog.findViewById(R.id.webviewNewsDetails);
		webView.setWebViewClient(new WebViewClient());
		// Cookies are copied before loadUrl so that the page opens within the signed-in session.
		CookieStoreHelper.SyncYourCookies(webView);
		webView.loadUrl(url);
		dialog.findViewById(R.id.btnCloseNewsDetails).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The status update starts whether or not the page loads.
		new requestUpdateStatus().execute(params);
		dialog.show();
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
