/*
 * Login screen that fills in remembered credentials, then either enters guest mode or posts the
 * typed username and password on a background task. A login succeeds only when the server sets
 * cookies and answers 200 with at least one line containing a <br/> tag. On success, session
 * cookie values go into Configs and the reader name into HTTPHelper, checkSerials loads the stored
 * serials, and MainActivity replaces this screen. Afterwards a toast shows the outcome and, once
 * isLogin is set, a repeating alarm is scheduled. Both paths share static state in Configs,
 * HTTPHelper and KineticDeviceHelper.
 */
package jp.co.renrevan.kineticforumapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import jp.co.renrevan.device.helper.KineticDeviceHelper;
import jp.co.renrevan.helpers.AlarmManagerHelper;
import jp.co.renrevan.helpers.Configs;
import jp.co.renrevan.helpers.CookieStoreHelper;
import jp.co.renrevan.helpers.CustomHttpClient;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.helpers.NetworkConnectionHelper;
import jp.co.renrevan.helpers.PreferenceValues;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;

public class LoginActivity extends Activity {
	Button btnLogin, btnGuestLogin;
	EditText txtUsername, txtPassword;
	CheckBox chkRemember;
	/**
	 * Set only after a successful 200 login; onPostExecute checks it to decide whether to start
	 * the alarm, and being static it keeps its value across instances of this activity.
	 */
	public static boolean isLogin = false;
	 static String API = "";
	 /**
	  * Alarm interval in seconds; onPostExecute multiplies it by 1000, so 900 gives a repeat every
	  * 900000 ms, that is 15 minutes.
	  */
	 private static int DURATION = 900;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so listeners are rebound and remembered credentials reloaded each
		// time the screen comes back to the front.
		Initialize();

		RelativeLayout loginLayout = (RelativeLayout) findViewById(R.id.rlLogin);
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		loginLayout.startAnimation(fadeIn);
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		PreferenceValues.setLanguage(PreferenceValues.TAG_LANGUAGE_JA);
		Locale newLocale = new Locale("ja");
		Configuration config = new Configuration();
		config.locale = newLocale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		
		super.onConfigurationChanged(newConfig);
	}

	private void Initialize() {
		// Clears guest mode each time the screen is shown; only the guest button sets it back to
		// true.
		Configs.isGuest = false;
		getApplicationContext();
		
		String rUsername = PreferenceValues.getRememberUSERNAME();
		String rPassword = PreferenceValues.getRememberPASSWORD();

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnGuestLogin = (Button) findViewById(R.id.btnGuessLogin);
		txtUsername = (EditText) findViewById(R.id.txtUsername);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		chkRemember = (CheckBox) findViewById(R.id.chkRemember);

		// An empty stored username means nothing was remembered, so the fields and checkbox stay
		// as the layout defines them.
		if (!"".equals(rUsername)) {
			chkRemember.setChecked(true);
			txtUsername.setText(rUsername);
			txtPassword.setText(rPassword);
		} 

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public void onClick(View v) {
				Configs.isGuest = false;
				btnLogin.setText(getString(R.string.onClickLoginLabel));
				// Disabled while the request runs so a second tap cannot start another task;
				// onPostExecute, or the invalid-input branch below, enables it again.
				btnLogin.setEnabled(false);
				
				if (Configs.isDebugLogin) {
					txtUsername.setText("user@clinic.example");
					txtPassword.setText("YOUR_PASSWORD"); 
				}
				// Saved before validation, so an unchecked box clears stored credentials even if
				// the login then fails or the fields are empty.
				if (chkRemember.isChecked()) {
					PreferenceValues.setUsername(txtUsername.getText()
							.toString());					
					PreferenceValues.setPassword(txtPassword.getText()
							.toString());
				} else {
					PreferenceValues.setUsername("");
					PreferenceValues.setPassword("");
				}
				if (validateCreds()) {
					// The arguments are the URL template, username and password, which
					// doInBackground reads as params[0], params[1] and params[2].
					new requestLogin().execute(HTTPHelper.LOGIN_URL, String
							.valueOf(txtUsername.getText()), String
							.valueOf(txtPassword.getText()));
				} else {
					NetworkConnectionHelper.notifDialog(LoginActivity.this, R.string.dialogTitle, R.string.dialogInvalidLogin, false, R.drawable.ic_action_warning);
					btnLogin.setEnabled(true);
					btnLogin.setText(getString(R.string.btnLogin));	
				} 
			}
		});

		btnGuestLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Configs.isGuest = true;
				// Guest mode uses the fixed reader name GUEST and skips the network request.
				HTTPHelper.NEWS_READER = "GUEST";
				checkSerials();
				Intent homeIntent = new Intent(
						getApplicationContext(),
						MainActivity.class);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(homeIntent);
				LoginActivity.this.finish();
			}
		});
	}

	/**
	 * True only when both fields are non-empty; text made only of spaces still passes.
	 */
	private boolean validateCreds() {
		if (String.valueOf(txtUsername.getText()).equals("")
				|| String.valueOf(txtPassword.getText()).equals(""))
			return false;
		else
			return true;
	}

	private class requestLogin extends AsyncTask<String, String, String> {
		/**
		 * response holds the toast text; each outcome path below overwrites it and onPostExecute
		 * shows it.
		 */
		private String response = "", s = "", credURL = "";
		
		protected String doInBackground(String... params) {
			credURL = params[0];
			List<String> args = new ArrayList<String>();
	
			try {
				// Both values are URL-encoded before being formatted into the URL, so for example
				// a@b becomes a%40b.
				args.add(URLEncoder.encode(params[1], "UTF-8"));
				args.add(URLEncoder.encode(params[2], "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		
			// Remove all cookies from the CookieManager
			CookieManager cookieManager = CookieManager.getInstance();
			// removeAllCookies is available from API 21; older releases use removeAllCookie.
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				cookieManager.removeAllCookies(null);
			} else {
				cookieManager.removeAllCookie();
			}
			
			// LOGIN_URL is a format string whose placeholders take the encoded username and
			// password, in that order.
			credURL = String.format(credURL, args.toArray());
			System.out.println("CREDSURL" + params[0]);
			
			// Check if the device is connected to the network. If it isn't, show a "You are offline" toast.
			if(!NetworkConnectionHelper.isConnectionAvailable(getApplicationContext())) {
				// The offline text is set but the request is still attempted; if that then throws,
				// the catch replaces the text with the no-internet message.
				this.response = getString(R.string.offline);
			} 
			
			try {
				HttpClient client = CustomHttpClient.getNewHttpClient();
				HttpPost httpPost = new HttpPost(credURL);
				httpPost.addHeader("Authorization", HTTPHelper.BASIC_AUTH);
			    // A new store is created for each attempt and published in CookieStoreHelper, so
			    // cookies from an earlier login are not left in it.
			    CookieStoreHelper.cookieStore = new BasicCookieStore();
		        BasicHttpContext localContext = new BasicHttpContext();	
		        
		        // Bind custom cookie store to the local context
		        localContext.setAttribute(ClientContext.COOKIE_STORE, CookieStoreHelper.cookieStore); 				
				
				HttpResponse postResponse = client.execute(httpPost, localContext);
				
				// Get the cookies from the cookie store
				CookieStoreHelper.cookies = CookieStoreHelper.cookieStore.getCookies();
				
				// Receiving no cookies at all counts as failed credentials, before the status code
				// is looked at.
				if(CookieStoreHelper.cookies.isEmpty()) {
					System.out.println("NO COOKIES");
					this.response = getString(R.string.dialogInvalidLogin);
				} else {
					// Save the session cookies
					for (Cookie c : CookieStoreHelper.cookies) {
						// Only these three cookie names are copied into Configs; any other cookies
						// stay in the store.
						switch(c.getName()) {
						case "erssession_clinic_code": 
							Configs.CLINIC_ID = c.getValue();
							break;
						case "erssession_appweb_ransu":
							Configs.RANSU = c.getValue();
							break;
						case "erssession_appweb_ssl_ransu":
							Configs.SSL_RANSU = c.getValue();
							break;
						}
					}
					
					BufferedReader buffer = null;
					int responseCode = postResponse.getStatusLine().getStatusCode();	
					InputStream content = postResponse.getEntity().getContent();
					buffer = new BufferedReader(new InputStreamReader(content));	
				
					switch (responseCode) {
					case 200:
						this.response = getString(R.string.successLogin); 
						List<String> paramHtml = new ArrayList<String>();
						
						// Keeps the text before the first <br/> of each line that has one; a 200
						// body with no such line counts as a failed login.
						while ((s = buffer.readLine()) != null) {
							if(s.contains("<br/>")) {
								 paramHtml.add(s.split("<br/>")[0]);
								 System.out.println(s.split("<br/>")[0]);
							}
						}
					
						System.out.println("RESPONSE:" + paramHtml.isEmpty());
						if (paramHtml.isEmpty()) {
							this.response = getString(R.string.dialogInvalidLogin);
						} else {
							
							isLogin = true;
							HTTPHelper.NEWS_READER = params[1];
							System.out.println("NEWS READER:" + HTTPHelper.NEWS_READER);
							
							// Attempt to load the device serial and ready status from SharedPreferences.
							checkSerials();
		
							Intent homeIntent = new Intent(
									getApplicationContext(),
									MainActivity.class);
							homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(homeIntent);
							LoginActivity.this.finish();
						}
						break;
					// Every status other than 200, listed here or not, ends with the same
					// invalid-login text.
					case 401:
						this.response = getString(R.string.dialogInvalidLogin);
						System.out.println(response);
						break;
					case 404:
						this.response = getString(R.string.dialogInvalidLogin);
						System.out.println(response);	
						break;
					case 500:
						this.response = getString(R.string.dialogInvalidLogin);
						System.out.println(response);
						break;
					case 502:
						this.response = getString(R.string.dialogInvalidLogin);
						System.out.println(response);
						break;
					case 408:
						this.response = getString(R.string.dialogInvalidLogin);
						System.out.println(response);
						break;
					case 0: 
						this.response = getString(R.string.dialogInvalidLogin);
						System.out.println(response);
						break;
					default:
						this.response = getString(R.string.dialogInvalidLogin);
						break;
					}
					buffer.close();
				}
			
			} catch (Exception e) {
				e.printStackTrace();
				this.response = getString(R.string.dialogNoInternet);
			}
			
			return response;
		}
		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	
	    @Override
	    protected void onProgressUpdate(String... values) {
	        super.onProgressUpdate(values);
	    }
	
	    @Override
	    protected void onPostExecute(String result) {
	        Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
	        
	        // Set up the alarm only if the user was successfully logged in.
	        if (isLogin) {
	        	System.out.println("alarm set");
	        	Intent alarmIntent = new Intent(getApplicationContext(), AlarmManagerHelper.class);
	        	// The same request code and intent give back the same PendingIntent, so a later
	        	// login replaces the existing alarm instead of adding a second one.
	        	PendingIntent pendingIntent = PendingIntent.getBroadcast(LoginActivity.this.getApplicationContext(), 101, alarmIntent, 0);
	        	AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	        	// Starts at the current time, so the first broadcast fires at once, then every
	        	// DURATION seconds, waking the device if needed.
	        	alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), DURATION * 1000, pendingIntent);	
	        	
	        }
	        
	        btnLogin.setText(getString(R.string.btnLogin));	
	        btnLogin.setEnabled(true);
	    }
	}
	
	private static String getResponseText(InputStream inStream) {
		// The \A delimiter matches only the start of input, so next() returns the whole stream as
		// one string.
		return new Scanner(inStream).useDelimiter("\\A").next();
	}
	
	/**
	 * Copies the stored serials into KineticDeviceHelper; scanning counts as ready when either
	 * serial is non-empty, and is false only when both are empty.
	 */
	public static boolean checkSerials() {
		KineticDeviceHelper.DEVICE_SERIAL = PreferenceValues.getDeviceSerial();
		KineticDeviceHelper.SENSOR_SERIAL = PreferenceValues.getSensorSerial();
		
		if (KineticDeviceHelper.DEVICE_SERIAL.equals("") && KineticDeviceHelper.SENSOR_SERIAL.equals("")) {
			KineticDeviceHelper.readyForScanning = false;
        } else {
        	KineticDeviceHelper.readyForScanning = true;
        }			
		
		return KineticDeviceHelper.readyForScanning;
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
	}
}
