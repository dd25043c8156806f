/*
 * Shows a splash screen that fades the logo in and then out, then opens LoginActivity and finishes
 * itself. The UI language is read from PreferenceValues on each resume, while any configuration
 * change forces Japanese and saves that choice. The autoLogin task posts credentials to a
 * formatted URL and copies session values from the returned cookies into Configs. On a 200 reply
 * whose body has at least one line containing <br/>, it marks the user logged in and opens
 * MainActivity. onPostExecute then shows the outcome as a toast and, once logged in, schedules a
 * repeating broadcast alarm.
 */
package jp.co.renrevan.kineticforumapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.renrevan.commons.Logger;
import jp.co.renrevan.helpers.AlarmManagerHelper;
import jp.co.renrevan.helpers.Configs;
import jp.co.renrevan.helpers.CookieStoreHelper;
import jp.co.renrevan.helpers.CustomHttpClient;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.helpers.PreferenceValues;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class SplashActivity extends Activity {
    /**
     * Application context saved in onCreate so getContext can reach it statically. It stays null
     * until the first onCreate.
     */
    private static Context context;
    /**
     * Set to true only after a successful auto login, and set to false when the body check fails
     * or an exception is thrown.
     */
    private static boolean networkAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = getApplicationContext();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Whatever newConfig holds, this stores Japanese as the language preference and applies a
        // ja locale to the resources before the superclass handles the change.
        PreferenceValues.setLanguage(PreferenceValues.TAG_LANGUAGE_JA);
        Locale locale = new Locale("ja");
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so this activity contributes no menu entries.
        return true;
    }
    /**
     * Chains two animations. fade_in shows the logo when it starts and launches fade_out when it
     * ends. fade_out hides the logo, opens LoginActivity and finishes this activity.
     */
    private void StartAnimate(){
        final ImageView kineticLogo;

        kineticLogo = (ImageView)findViewById(R.id.imgSplashKineticLogo);
        final Animation kineticFadeIn = AnimationUtils.loadAnimation(this,R.anim.fade_in);
        final Animation kineticFadeOut = AnimationUtils.loadAnimation(this,R.anim.fade_out);


        kineticFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                kineticLogo.startAnimation(kineticFadeOut);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                kineticLogo.setVisibility(View.VISIBLE);
            }
        });
        kineticFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                kineticLogo.setVisibility(View.GONE);
                // NO_HISTORY removes LoginActivity from the back stack once the user leaves it,
                // and NO_ANIMATION skips the window transition after the fade.
                startActivity(new Intent(SplashActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                // Finishing here means Back from the login screen does not return to the splash.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        kineticLogo.startAnimation(kineticFadeIn);
    }

    private void LoadLanguage(){
        // Builds a locale from the stored language code (for example "ja") and applies it to the
        // base context's resources, so strings loaded afterwards follow the preference.
        Locale locale = new Locale(PreferenceValues.getLanguage());
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language is applied before the animation starts. Both run on every resume, so the
        // fade replays if the activity returns to the foreground before it finishes.
        LoadLanguage();
        StartAnimate();

    }

    public static Context getContext(){
        return context;
    }

    /**
     * params[0] is a format string with two %s slots, filled from params[1] (user name) and
     * params[2], both URL-encoded. For example, "login?id=%s&pw=%s" with "a" and "b&c" becomes
     * "login?id=a&pw=b%26c". The returned text is shown as a toast.
     */
    private class autoLogin extends AsyncTask<String, String, String>{
        /**
         * Text returned by doInBackground and shown as a toast in onPostExecute. It starts empty
         * and each outcome path overwrites it.
         */
        private String response = "";
        /**
         * Reused as the buffer for each line read from the reply body.
         */
        private String s = "";
        private String credURL = "";
        @Override
        protected String doInBackground(String... params) {
            System.out.println("AUTO LOGIN....");

            credURL = params[0];
            List<String> args = new ArrayList<String>();
            try {
                args.add(URLEncoder.encode(params[1], "UTF-8"));
                args.add(URLEncoder.encode(params[2], "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            Log.i("AutoLogin", "Username:" + params[1]);
            // The list is passed as an Object[], so its two encoded values fill the two %s slots
            // in order.
            credURL = String.format(credURL, args.toArray());


            try {
                HttpClient client = CustomHttpClient.getNewHttpClient();
                HttpPost httpPost = new HttpPost(credURL);
                httpPost.addHeader("Authorization", HTTPHelper.BASIC_AUTH);
                // Each run gets a fresh cookie store that replaces the shared one, so cookies from
                // an earlier session are not sent with or mixed into this login.
                CookieStoreHelper.cookieStore = new BasicCookieStore();
                HttpContext localContext = new BasicHttpContext();
                // Binding the store to the request context makes the client save the reply's
                // Set-Cookie values into it.
                localContext.setAttribute(ClientContext.COOKIE_STORE, CookieStoreHelper.cookieStore);
                HttpResponse httpResponse = client.execute(httpPost, localContext);

                CookieStoreHelper.cookies = CookieStoreHelper.cookieStore.getCookies();
                // Cookies are checked before the status code. A reply that sets no cookies counts
                // as an invalid login whatever its status, and its body is never read.
                if(!CookieStoreHelper.cookies.isEmpty()){

                    // Only three known session cookie names are copied into Configs, and any other
                    // cookie is ignored. A name that never arrives leaves its Configs field
                    // unchanged.
                    for(Cookie c : CookieStoreHelper.cookies) {
                        switch(c.getName()){
                            case "erssession_appweb_ransu":
                                Configs.RANSU = c.getValue();
                                break;
                            case "erssession_appweb_ssl_ransu":
                                Configs.SSL_RANSU = c.getValue();
                                break;
                            case "erssession_clinic_code":
                                Configs.CLINIC_ID = c.getValue();
                                break;
                        }
                    }


                }
                else{
                    System.out.println("NO COOKIES");
                    response = getString(R.string.dialogInvalidLogin);
                    return response;
                }


                int responseCode = httpResponse.getStatusLine().getStatusCode();
                InputStream inputStream = httpResponse.getEntity().getContent();
                // The reader is closed only on the path that reaches the end of the switch. The
                // no-cookie return and the exception path skip the close.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream)

                );



                // Every error code, listed or not, yields the invalid-login message.
                switch (responseCode) {
                    case 0:
                        response = getString(R.string.dialogInvalidLogin);
                        System.out.println(response);
                        break;

                    case 401: //Unauthorized
                        response = getString(R.string.dialogInvalidLogin);
                        System.out.println(response);
                        break;

                    case 404: //Not Found
                        response = getString(R.string.dialogInvalidLogin);
                        System.out.println(response);
                        break;

                    case 408://Timeout
                        response = getString(R.string.dialogInvalidLogin);
                        System.out.println(response);
                        break;

                    case 500://Internal Server Error
                        response = getString(R.string.dialogInvalidLogin);
                        System.out.println(response);
                        break;

                    case 502:// Bad Gateway
                        response = getString(R.string.dialogInvalidLogin);
                        System.out.println(response);
                        break;

                    // Success
                    case 200:
                        response = getString(R.string.successLogin);
                        List<String> paramHtml = new ArrayList<String>();

                        // Keeps only the text before the first <br/> on each line, so "OK<br/>x"
                        // adds "OK". A line without the marker is skipped.
                        while ((s = reader.readLine()) != null) {
                            if (s.contains("<br/>")) {
                                paramHtml.add(s.split("<br/>")[0]);
                                System.out.println(s.split("<br/>")[0]);

                            }
                        }
                        System.out.println("RESPONSE:" + paramHtml.isEmpty());
                        // A 200 reply with no <br/> line is still treated as a failed login.
                        if(paramHtml.isEmpty()){
                            networkAvailable = false;
                            response = getString(R.string.dialogInvalidLogin);
                        }
                        else{
                            networkAvailable = true;
                            LoginActivity.isLogin = true;
                            // The news reader takes the clinic id that was just read from the
                            // cookies, and checkSerials runs before MainActivity is started.
                            HTTPHelper.NEWS_READER = Configs.CLINIC_ID;

                            LoginActivity.checkSerials();

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            // If a MainActivity is already in the task, the activities above it
                            // are closed instead of stacking a second copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }

                        break;
                    default:
                        response = getString(R.string.dialogInvalidLogin);
                        break;
                }
                reader.close();
            }
            catch (Exception e) {
                // Any exception, whether from the network, a missing entity or reading the body,
                // shows the no-internet message, and it is also reported through Logger.LogServer.
                networkAvailable = false;
                response = getString(R.string.dialogNoInternet);
                Logger.LogServer(e);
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
            // Shows the response field, which holds the same text that doInBackground returned as
            // result.
            Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
            if(LoginActivity.isLogin) {
                System.out.println("alarm set");
                Intent alarmIntent = new Intent(getApplicationContext(), AlarmManagerHelper.class);
                // With request code 101 and flags 0, a later call with an equal intent gets the
                // same PendingIntent. setRepeating then cancels the earlier alarm for it instead
                // of adding a second one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 101, alarmIntent, 0);
                AlarmManager alarmManager = (AlarmManager)SplashActivity.this.getSystemService(Context.ALARM_SERVICE);
                // Fires immediately, then every 15 minutes, waking the device if needed.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);

            }
        }
    }
}
