/*
 * Shows the patient registration web page inside a WebView once the fragment's activity exists.
 * onActivityCreated stores the fragment in a static field, marks the navigation entry and shows a
 * progress bar. It then shares the app's cookies with the WebView and installs a client that keeps
 * links inside the view, hides the bar when a page finishes, answers HTTP auth only for the
 * BASE_URL host and cancels on any SSL error. The page is loaded only if the network check on
 * REGISTER_URL passes; otherwise, and on any load error, a warning dialog is shown.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorretia.utils.Obfuscate;

import jp.co.renrevan.helpers.CookieStoreHelper;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.helpers.NetworkConnectionHelper;
import jp.co.renrevan.kineticforumapp.NavigationList;
import jp.co.renrevan.kineticforumapp.R;

/**
* @desc Add New Patient Fragment
* 
*/
public class AddPatientFragment extends Fragment {

	private WebView webViewAddPatient;
	private ProgressBar progressBar;
	
	/**
	 * Set in onActivityCreated and never cleared, so it holds the last fragment that got that far.
	 */
	private static AddPatientFragment instance;
	
	/**
	 * Returns that stored fragment, or a fresh one without arguments if none has been set up yet.
	 */
	public static AddPatientFragment optInstance()
	{
		return (instance != null) ? instance : new AddPatientFragment();
	}
	
    public static AddPatientFragment newInstance() {
    	AddPatientFragment apf = new AddPatientFragment();
        Bundle args = new Bundle();
        apf.setArguments(args);
        return apf;
    }   
    
	public AddPatientFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		return inflater.inflate(R.layout.fragment_addpatient, container, false);
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }

    
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		
		super.onActivityCreated(savedInstanceState);
		instance = this;
		
		NavigationList.SetActionBar(R.string.TAG_ADDPATIENT);
		NavigationList.SetSelectedItem(2);
		
		progressBar = (ProgressBar) getView().findViewById(R.id.pbLoadAddPatient);
		// Posted rather than set directly, so the bar becomes visible on a later pass of the
		// current thread's message loop.
		new Handler().post(loadProgressBar());
		
		
		webViewAddPatient = (WebView) getView().findViewById(R.id.webViewPatients);
		webViewAddPatient.getSettings().setJavaScriptEnabled(true);
		webViewAddPatient.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);	
		// Cookies are synced before any URL is loaded, so the first request already carries them.
		CookieStoreHelper.SyncYourCookies(webViewAddPatient);
		webViewAddPatient.setWebViewClient(new WebViewClient() {
			
		     @Override
		     public boolean shouldOverrideUrlLoading(WebView view, String url)
		     {	   					
		         // Loading the link here and returning true keeps navigation inside this WebView
		         // instead of handing it to another app.
		         view.loadUrl(url);
		         return true;
		     }  			     
		     
		     @Override
		     public void onPageFinished(WebView view, String url)
		     {
		       super.onPageFinished(view, url);  
		       progressBar.setVisibility(View.GONE);
		     }  	
		
		     @Override
		     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                 NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle, R.string.networkErrorMsg, false, R.drawable.ic_action_warning);
		     }
		     
		     
		     @Override
		     public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {		        	
		    	 	// Credentials go out only when the asking host equals the host part of
		    	 	// BASE_URL; requests from any other host are cancelled.
		    	 	if (host.equals(Uri.parse(HTTPHelper.BASE_URL).getHost()))
		    	 		handler.proceed(Obfuscate.AESDecoder(HTTPHelper.URL_USERNAME), Obfuscate.AESDecoder(HTTPHelper.URL_PASSWORD));
		    	 	else
		    	 		handler.cancel();
		     }
		        
		     @Override
		     public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {			         
			          System.out.println("SSL:" + error);
			          //Refuse pages with invalid SSL certificates
			          handler.cancel();
			     }
		});  	
				
		if (NetworkConnectionHelper.isValidResponse(HTTPHelper.REGISTER_URL))
		{
			webViewAddPatient.loadUrl(HTTPHelper.REGISTER_URL);		
		}
		else 
            NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle, R.string.networkErrorMsg, false, R.drawable.ic_action_warning);		                 
	}
	
	@Override
	public void onStart() {
		super.onStart();	
	}
	
	private Runnable loadProgressBar() {
        return new Runnable() {
            @Override
            public void run() {
            	progressBar.setVisibility(View.VISIBLE);
            }
        };
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}
}
