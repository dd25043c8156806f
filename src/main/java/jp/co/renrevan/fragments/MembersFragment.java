/*
 * Shows, in a WebView, the member search results for the criteria entered on the search form, and
 * hands off to measurement when the web page asks for it. onActivityCreated builds the request URL
 * from the PatientParams items through ProcessRequestUrl, installs a WebViewClient and then loads
 * the URL. The isFirstPost flag, shared by the initial load and the link handler, makes the first
 * request after a search a POST with an empty body and later ones a GET. When a page whose URL
 * contains MEASUREMENT_NATIVE_URL finishes, its query string is saved to
 * HTTPHelper.PATIENT_CRITERIA and DataMeasurementFrag opens, or SettingsFragment if the device is
 * not ready.
 */
package jp.co.renrevan.fragments;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorretia.utils.Obfuscate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import jp.co.renrevan.device.helper.KineticDeviceHelper;
import jp.co.renrevan.helpers.Configs;
import jp.co.renrevan.helpers.CookieStoreHelper;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.helpers.NetworkConnectionHelper;
import jp.co.renrevan.helpers.PatientParams;
import jp.co.renrevan.kineticforumapp.MainActivity;
import jp.co.renrevan.kineticforumapp.NavigationList;
import jp.co.renrevan.kineticforumapp.R;

import org.apache.http.cookie.Cookie;
import org.apache.http.util.EncodingUtils;

/**
* @desc Patients Fragment
* 
*/
public class MembersFragment extends Fragment {
	
	PatientParams pp;
	List<Cookie> sessionCookie;	
	private WebView webViewMembers;
	private ProgressBar progressBar;
	/**
	 * Starts true for each new fragment and is turned off by the first POST, whichever path sends
	 * it.
	 */
	private boolean isFirstPost =true;
	
	public static MembersFragment newInstance() {
		MembersFragment mf= new MembersFragment();
        Bundle args = new Bundle();
        mf.setArguments(args);
        return mf;
    }

	@Override
    public void onPause() {
        super.onPause();
    }

    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		return inflater.inflate(R.layout.fragment_members, container, false);					
	}

	private Runnable loadProgressBar() {
        return new Runnable() {
            @Override
            public void run() {
            	progressBar.setVisibility(View.VISIBLE);
            }
        };
    }
	
	@SuppressLint({ "WebViewMethod", "SetJavaScriptEnabled" })
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		NavigationList.SetActionBar(R.string.TAG_MEMBERS);
		NavigationList.SetSelectedItem(1);
		
		progressBar = (ProgressBar) getView().findViewById(R.id.pbPatient);
		new Handler().post(loadProgressBar());
		
		
		webViewMembers = (WebView) getView().findViewById(R.id.webviewMembers);				
			        
		WebSettings settings = webViewMembers.getSettings();
		settings.setJavaScriptEnabled(true);            
		// Cached copies are used even when expired, and the network is used only when nothing is
		// cached.
		webViewMembers.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);	
		webViewMembers.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);	
		CookieStoreHelper.SyncYourCookies(webViewMembers);
		// Stays empty when PatientParams holds no items, so the URL check below then runs on an
		// empty string.
		String fURL = "";
				
		if (PatientParams.getArrayItems().size() != 0)
			fURL = ProcessRequestUrl(PatientParams.getArrayItems());
		
	    webViewMembers.setWebViewClient(new WebViewClient() {
	     @SuppressWarnings("deprecation")
		@Override
	     public boolean shouldOverrideUrlLoading(WebView view, String url)
	     {	   					
	    	 // Only the first request after coming from the search form is a POST; its body is
	    	 // empty, so the criteria travel in the URL's query string.
	    	 if (Configs.fromSearch && isFirstPost)
	    	 {	    		 
	    			 isFirstPost = false;
	    			 webViewMembers.postUrl(url, EncodingUtils.getBytes("", "UTF-8"));	    		 
	    	 }
	    	 else		    		 
	    		 webViewMembers.loadUrl(url);	    	     	
	    	 
	    	 return true;
	         
	     }  			     
	     
	     @Override
	     public void onPageFinished(WebView view, String url)
	     {	    	 
	    	 // The web page starts a measurement by navigating to this URL, and the part after "?"
	    	 // becomes the patient criteria. Example: MEASUREMENT_NATIVE_URL + "?a=1&b=2" stores
	    	 // "a=1&b=2".
	    	 if (url.contains(HTTPHelper.MEASUREMENT_NATIVE_URL))
 	     	 {			    	 
 		    	//Start Detector
 		    	if (KineticDeviceHelper.readyForScanning)
 		    	{
 		    		HTTPHelper.PATIENT_CRITERIA = url.replace(HTTPHelper.MEASUREMENT_NATIVE_URL + "?", "");		    		
 		    		System.out.println(HTTPHelper.PATIENT_CRITERIA);	              
 		    		// Marks that the flow came from the member list; CheckUpFragment resets it to
 		    		// false.
 		    		Configs.fromMeasurement = true;
 		    		((MainActivity) getActivity()).PushFragment( DataMeasurementFrag.optInstance());
 		    		NavigationList.SetSelectedItem(1); 
 		    	}
 		    	else 			    	
 		    		((MainActivity) getActivity()).PushFragment(SettingsFragment.newInstance());	   		    	    						    	
 	     	 }
    	
	       super.onPageFinished(view, url);
	       // INVISIBLE, unlike GONE, keeps the bar's space in the layout.
	       progressBar.setVisibility(View.INVISIBLE);	       	       
	       
	     }  	
	     
	     @Override
	     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
             NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle, R.string.networkErrorMsg, false, R.drawable.ic_action_warning);
	     }
	     
	     @Override
	     public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {		        	
	    	 	// Credentials go only to the BASE_URL host; any other host's request is cancelled.
	    	 	if (host.equals(Uri.parse(HTTPHelper.BASE_URL).getHost()))
	    	 		handler.proceed(Obfuscate.AESDecoder(HTTPHelper.URL_USERNAME), Obfuscate.AESDecoder(HTTPHelper.URL_PASSWORD));
	    	 	else
	    	 		handler.cancel();
	     }
	        
	     @Override
	     public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {			         
		          handler.cancel();
		     }	
	});


	// The same first-POST rule as in shouldOverrideUrlLoading applies to the initial load, so
	// whichever runs first uses up isFirstPost.
	if (NetworkConnectionHelper.isValidResponse(fURL))
	{				
		if (Configs.fromSearch && isFirstPost)
		{	    		 
			 isFirstPost = false;
			 	webViewMembers.postUrl(fURL, EncodingUtils.getBytes("", "UTF-8"));		    		 
		}
		else
			 webViewMembers.loadUrl(fURL);
		
		
		
	}
	else {
		NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle, R.string.networkErrorMsg, false, R.drawable.ic_action_warning);	
	}
          

}


	/**
	 * Starts from MEMBER_URL and, for each non-empty value, appends the key as it is, then the
	 * value URL-encoded as UTF-8 (a space becomes "+"), then "&"; no "=" is added between key and
	 * value. Entries with empty values are skipped. Example: k1 -> "A B" and k2 -> "" give
	 * MEMBER_URL + "k1A+B&", and the trailing "&" is then cut off.
	 */
	private String ProcessRequestUrl(Map<String,String> stringMap )
	{
		String URL = HTTPHelper.MEMBER_URL;
		/* Map  iterator and concatenates Field and its corresponding field value */
		for (Map.Entry<String, String> entry : stringMap.entrySet()) 
		{
			if (!"".equals(entry.getValue())) 
			{
				URL += entry.getKey();
				
				try {
						URL += URLEncoder.encode(entry.getValue(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				
				URL += "&";
				System.out.println("Encoded URL:" + URL);
				System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
			}
		}
		// Removes the last character, which is the "&" left by the final appended entry.
		URL = URL.substring(0, URL.length()- 1);
		System.out.println("URL:" + URL);
		
		
		return URL;
	}

	
	@Override
	public void onStart() {
		super.onStart();	
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Reset so that a later visit not coming from CheckUpFragment loads by GET;
		// CheckUpFragment sets it again in onCreateView.
		Configs.fromSearch = false; 
		System.out.println("FROM SEARCH:" + Configs.fromSearch);
		
	}

}
