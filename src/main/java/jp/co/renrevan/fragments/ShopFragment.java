/*
 * onCreateView only inflates the layout. onActivityCreated then finds the widgets through
 * getView(), sets the action bar and the drawer selection, and configures the WebView before
 * anything loads. The spinner shows from setup until a page finishes, and load errors raise the
 * shared network dialog instead.
 */
package jp.co.renrevan.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import jp.co.renrevan.helpers.CookieStoreHelper;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.helpers.NetworkConnectionHelper;
import jp.co.renrevan.kineticforumapp.NavigationList;
import jp.co.renrevan.kineticforumapp.R;

/**
* @desc Shop Fragment
*
*/
public class ShopFragment extends Fragment {

	private WebView webViewShop;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shop, container, false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		NavigationList.SetActionBar(R.string.TAG_SHOP);
		NavigationList.SetSelectedItem(3);

		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		progressBar = (ProgressBar) getView().findViewById(R.id.pbLoadShop);
		progressBar.setVisibility(View.VISIBLE);

		webViewShop = (WebView) getView().findViewById(R.id.webView);
		webViewShop.getSettings().setJavaScriptEnabled(true);
		webViewShop.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Cookies are copied before any loadUrl so that the shop is requested within the signed-in
		// session.
		CookieStoreHelper.SyncYourCookies(webViewShop);
		webViewShop.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load in this same WebView with the same cookies, and returning true tells
				// the WebView the URL has been handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The spinner is hidden after every finished page, and nothing shows it again for
				// later links.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only the dialog appears here; the spinner is not hidden by this method.
				NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle, R.string.networkErrorMsg, false, R.drawable.ic_action_warning);
			}
		});

		// The page is loaded only when the server answers; otherwise the network dialog shows.
		if (NetworkConnectionHelper.isValidResponse(HTTPHelper.SHOP_URL)) {
			webViewShop.loadUrl(HTTPHelper.SHOP_URL);
		} else {
			NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle, R.string.networkErrorMsg, false, R.drawable.ic_action_warning);
		}
	}
}
