/*
 * Hosts a sliding left drawer holding a NavigationList and a content frame, and keeps a back stack
 * of FragmentInfo entries per menu in a map keyed by menu tag strings. onCreate builds every stack
 * with one root entry, picks the first screen through a chain of checks, commits it, then
 * configures the drawer and fetches the sports list. doChange switches menus, PushFragment adds a
 * screen to the current menu's stack and PopFragments returns to the entry below it; onBackPressed
 * lets a visible WebView go back through its history before popping. Static fields hand the
 * instance, context, resources and WebViews to other classes, so they hold values only after
 * onCreate has run.
 */
package jp.co.renrevan.kineticforumapp;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ExecutionException;

import jp.co.renrevan.adapters.SportsAdapter;
import jp.co.renrevan.commons.Logger;
import jp.co.renrevan.device.helper.KineticDeviceHelper;
import jp.co.renrevan.fragments.AddPatientFragment;
import jp.co.renrevan.fragments.CheckUpFragment;
import jp.co.renrevan.fragments.DataMeasurementFrag;
import jp.co.renrevan.fragments.MembersFragment;
import jp.co.renrevan.fragments.NewsFrag;
import jp.co.renrevan.fragments.ResultFragment;
import jp.co.renrevan.fragments.SettingsFragment;
import jp.co.renrevan.fragments.ShopFragment;
import jp.co.renrevan.helpers.Configs;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.helpers.JSONHelper;
import jp.co.renrevan.helpers.NetworkConnectionHelper;
import jp.co.renrevan.helpers.PreferenceValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application's main activity. It loads all the BaseActivity's elements and it
 * has the router functionality (which fragments were called that creates the
 * backNavigation inside the app instead of just exiting it).
 * */
public class MainActivity extends BaseActivity {

	/**
	 * Set in onCreate; getInstance, setActionBarTitle and setActionBarIcon read it, so they return
	 * null or throw before the first onCreate.
	 */
	private static MainActivity instance;
	private static Context context;
	private static Resources resources;
	
	/**
	 * Hands the app name string resource to BaseActivity.
	 */
	public MainActivity() {
		super(R.string.app_name);
	}

	// all webviews should keep track of cache
	public static WebView resultWebView;
	/**
	 * These WebViews are looked up from the current view hierarchy in onCreate and again in
	 * onBackPressed; findViewById gives null when no attached view has the id.
	 */
	public static WebView memberSearchWebView;
	public static WebView addPatientWebView;
	public static WebView shopWebView;
	/**
	 * Built once from the downloaded sports names; adapterOptional is then built from the same
	 * list object after the unselected label is appended to it.
	 */
	public static SportsAdapter adapter = null;
	public static SportsAdapter adapterOptional = null;
	/**
	 * Static, so it stays set across activity recreation within the process and stops the sports
	 * download from repeating.
	 */
	public static boolean hasSportsList = false;
	/**
	 * Replaced with new empty lists on each onCreate.
	 */
	public static ArrayList<String> sportsList = null;
	public static ArrayList<String> sportsId = null;
	/**
	 * Bottom of each stack is the menu's root screen and the top is the screen shown for that
	 * menu; entries hold a null fragment until instantiated.
	 */
	private HashMap<String, Stack<FragmentInfo>> fragments = new HashMap<String, Stack<FragmentInfo>>();
	private FragmentManager fragmentManager;
	/**
	 * Menu whose stack PushFragment and PopFragments work on; it must be set before they are
	 * called.
	 */
	private String currentMenu;
	/**
	 * Entry currently shown; onBackPressed reads lastFragment.fragment with no null check.
	 */
	private FragmentInfo lastFragment = null;
	/**
	 * Fragment chosen for the content frame in onCreate; onPostCreate checks its type to decide
	 * which navigation item to highlight.
	 */
	private Fragment mContent;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Always keep the Japanese locale
		PreferenceValues.setLanguage(PreferenceValues.TAG_LANGUAGE_JA);
		// The resources' configuration is updated before super is called, so strings resolved
		// afterwards come from the Japanese resources whatever locale the system switched to.
		Locale locale = new Locale("ja");
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources()
				.getDisplayMetrics());
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// START of Network checking

		if (!NetworkConnectionHelper.isConnectionAvailable(MainActivity.this)) {
			// Only shows a dialog; onCreate carries on without a connection, and the sports
			// download below still runs.
			NetworkConnectionHelper.notifDialog(MainActivity.this,
					R.string.dialogTitle, R.string.dialogNoInternet, false,
					R.drawable.ic_action_warning);
		}

		// END of Network cheking

		instance = this;
		// getContext returns this application context, and Fragment.instantiate below uses it.
		context = getApplicationContext();
		resources = getResources();

		// instance jsonItem Arraylist
		sportsList = new ArrayList<String>();
		sportsId = new ArrayList<String>();

		// Created outside the try so the drawer still gets its navigation list when the content
		// setup throws.
		NavigationList menuFrag = new NavigationList();

		try {
			fragmentManager = getSupportFragmentManager();

			// Menu stacks
			fragments.put(getString(R.string.TAG_MENU_NEWS), new Stack<FragmentInfo>());
			fragments.put(getString(R.string.TAG_MENU_CHECKUP), new Stack<FragmentInfo>());
			fragments.put(getString(R.string.TAG_MENU_ADDPATIENT), new Stack<FragmentInfo>());
			fragments.put(getString(R.string.TAG_MENU_SHOP), new Stack<FragmentInfo>());
			fragments.put(getString(R.string.TAG_MENU_SETTINGS), new Stack<FragmentInfo>());
			fragments.put(getString(R.string.TAG_MENU_DATAMEASUREMENT), new Stack<FragmentInfo>());

			// Initialize the root fragment of each menu
			fragments.get(getString(R.string.TAG_MENU_NEWS)).push(new FragmentInfo(getString(R.string.TAG_NEWS),
					NewsFrag.class, null));
			// Each root entry's fragment stays null until that menu is first shown, where doChange
			// or the start-up code instantiates it.
			fragments.get(getString(R.string.TAG_MENU_CHECKUP)).push(new FragmentInfo(getString(R.string.TAG_CHECKUP),
					CheckUpFragment.class, null));
			fragments.get(getString(R.string.TAG_MENU_ADDPATIENT)).push(new FragmentInfo(getString(R.string.TAG_ADDPATIENT),
					AddPatientFragment.class, null));
			fragments.get(getString(R.string.TAG_MENU_SHOP)).push(new FragmentInfo(getString(R.string.TAG_SHOP),
					ShopFragment.class, null));
			fragments.get(getString(R.string.TAG_MENU_SETTINGS)).push(new FragmentInfo(getString(R.string.TAG_SETTINGS),
					SettingsFragment.class, null));
			// The data measurement root uses the menu tag as its fragment tag, unlike the other
			// roots.
			fragments.get(getString(R.string.TAG_MENU_DATAMEASUREMENT)).push(new FragmentInfo(
					getString(R.string.TAG_MENU_DATAMEASUREMENT), DataMeasurementFrag.class, null));

			// The if/else picks a first screen, then the configChanged, readiness and username
			// checks below can each replace it, so the last matching check wins. Example: a guest
			// whose scanner is not ready gets data measurement here, then settings from the
			// readiness check.
			if (PreferenceValues.isFirstStart()) {
				lastFragment = fragments.get(getString(R.string.TAG_MENU_SETTINGS)).lastElement();
				lastFragment.fragment = Fragment.instantiate(getContext(), lastFragment.clss.getName(),
						lastFragment.args);
				mContent = lastFragment.fragment;
				currentMenu = getString(R.string.TAG_MENU_SETTINGS);
			} else if (savedInstanceState != null) {
				// Entries are compared by reference; the break leaves only the inner loop, so a
				// match in a later stack would overwrite lastFragment.
				mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
				for (Stack<FragmentInfo> infoStack : fragments.values()) {
					for (FragmentInfo info : infoStack) {
						if (mContent == info.fragment) {
							lastFragment = info;
							break;
						}
					}
				}
			} else if (Configs.isGuest) {
				// Clearing the flag here keeps the configChanged check after this chain from
				// running again for guests.
				if (Configs.configChanged) {
					Configs.configChanged = false;
					lastFragment = fragments.get(getString(R.string.TAG_MENU_SETTINGS)).lastElement();
					lastFragment.fragment = Fragment.instantiate(getContext(), lastFragment.clss.getName(),
							lastFragment.args);
					mContent = lastFragment.fragment;
					currentMenu = getString(R.string.TAG_MENU_SETTINGS);
				} else {
					lastFragment = fragments.get(getString(R.string.TAG_MENU_DATAMEASUREMENT)).lastElement();
					lastFragment.fragment = Fragment.instantiate(getContext(), lastFragment.clss.getName(),
							lastFragment.args);
					mContent = lastFragment.fragment;
					currentMenu = getString(R.string.TAG_MENU_DATAMEASUREMENT);
				}
			} else {
				lastFragment = fragments.get(getString(R.string.TAG_MENU_NEWS)).lastElement();
				lastFragment.fragment = Fragment.instantiate(getContext(), lastFragment.clss.getName(),
						lastFragment.args);
				mContent = lastFragment.fragment;
				currentMenu = getString(R.string.TAG_MENU_NEWS);
			}

			System.out.println("Config CHANGED:" + Configs.configChanged);

			// On the non-guest paths the flag is still set, so settings is chosen and navigation
			// item 4 highlighted; the flag is not cleared here because onPostCreate reads it.
			if (Configs.configChanged) {

				lastFragment = fragments.get(getString(R.string.TAG_MENU_SETTINGS)).lastElement();
				lastFragment.fragment = Fragment.instantiate(getContext(), lastFragment.clss.getName(),
						lastFragment.args);
				mContent = lastFragment.fragment;
				currentMenu = getString(R.string.TAG_MENU_SETTINGS);

				// For default selected item on left pane
				NavigationList.SetSelectedItem(4);
			}

			System.out.println("READY FOR SCANNING:" + KineticDeviceHelper.readyForScanning);
			// The expression reduces to !readyForScanning; an unready scanner sends the user to
			// settings. Each reroute instantiates a fresh settings fragment into the same root
			// entry.
			if (!KineticDeviceHelper.readyForScanning == true) {
				lastFragment = fragments.get(getString(R.string.TAG_MENU_SETTINGS)).lastElement();
				lastFragment.fragment = Fragment.instantiate(getContext(), lastFragment.clss.getName(),
						lastFragment.args);
				mContent = lastFragment.fragment;
				currentMenu = getString(R.string.TAG_MENU_SETTINGS);
			}

			// Check if username is not empty
			if (!(PreferenceValues.getUsername()).equals("")) {
				// Check if device is registered or not

				if (!KineticDeviceHelper.readyForScanning == true) {

					lastFragment = fragments.get(getString(R.string.TAG_MENU_SETTINGS)).lastElement();
					lastFragment.fragment = Fragment.instantiate(getContext(), lastFragment.clss.getName(),
							lastFragment.args);
					mContent = lastFragment.fragment;
					currentMenu = getString(R.string.TAG_MENU_SETTINGS);

				} else {

					// Directed to News Fragment
					lastFragment = fragments.get(getString(R.string.TAG_MENU_NEWS)).lastElement();
					lastFragment.fragment = Fragment.instantiate(getContext(), lastFragment.clss.getName(),
							lastFragment.args);
					mContent = lastFragment.fragment;
					currentMenu = getString(R.string.TAG_MENU_NEWS);

				}
			}

			// Set the Content View to the corresponding view
			setContentView(R.layout.frame_content);

			// Only the news fragment is added with a tag; the other start screens are added
			// untagged.
			if (mContent instanceof NewsFrag) {
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent,
						getString(R.string.TAG_NEWS)).commit();
			} else {
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
			}
		} catch (Exception e) {
			// Any exception is logged and onCreate goes on to set up the drawer, possibly with no
			// content committed.
			Logger.LogServer(e);
		}

		// Instantiate the Menu Off-Canvas Drawer
		setBehindContentView(R.layout.frame_menu);

		// Set the Navigation List as the contents of the drawer specified in
		// frame_menu
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFrag).commit();

		// Sets how the Navigation View is displayed when off canvas drawer
		// opens
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.sliding_menu_behind_offset_res);
		// Strength of the fade applied to the menu behind as the drawer slides.
		sm.setFadeDegree(0.35f);

		setSlidingActionBarEnabled(true);

		// commit() runs its transaction later, so the fragment views may not be attached yet, and
		// an id missing from the hierarchy leaves that field null.
		resultWebView = (WebView) findViewById(R.id.webviewDataMeasurement);
		memberSearchWebView = (WebView) findViewById(R.id.webviewMembers);
		addPatientWebView = (WebView) findViewById(R.id.webViewPatients);
		shopWebView = (WebView) findViewById(R.id.webView);

		// Guests skip the download, so for them hasSportsList stays false and the check repeats on
		// every onCreate.
		if (!hasSportsList) {
			// json file loading
			if (!Configs.isGuest) {
				try {
					// get() blocks the main thread until doInBackground returns. The returned list
					// is Configs.sportsListItems itself, so appending the unselected label below
					// also changes that shared list.
					ArrayList<String> sportList = new DownloadJSON().execute().get();
					adapter = new SportsAdapter(sportList);
					sportList.add(getString(R.string.unselected));
					adapterOptional = new SportsAdapter(sportList);
					hasSportsList = true;
				} catch (InterruptedException | ExecutionException e) {
					// On interruption or failure the flag stays false, so the next onCreate tries
					// the download again.
					Logger.LogServer(e);
				}
			}
			// json file loading
		}
	}

	// When loading the activity, we need to store flag that is used to
	// determine whether an activity are navigating
	// for the first time in an application.
	// However, loading an activity can result to 2 methods being executed:
	// onCreate and onPostCreate.
	// We need the operation to be put on onPostCreate
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// Each branch highlights a navigation item one second later: 4 where onCreate chose
		// settings, 0 for news.
		super.onPostCreate(savedInstanceState);

		if (PreferenceValues.isFirstStart()) {

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!KineticDeviceHelper.readyForScanning == true) {
						NavigationList.SetSelectedItem(4);
					} else {
						if (Configs.configChanged) {
							NavigationList.SetSelectedItem(4);
						}
						else {
							NavigationList.SetSelectedItem(0);
						}
					}
					// The first-start flag is cleared only when the delayed runnable runs, so a
					// recreation within that second still takes the first-start branch in
					// onCreate.
					PreferenceValues.firstStartAccomplised();

				}
			}, 1000);

		} else if (mContent instanceof NewsFrag) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					NavigationList.SetSelectedItem(0);
				}
			}, 1000);
		}
		else if (Configs.configChanged) {
			{
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						NavigationList.SetSelectedItem(4);
					}
				}, 1000);
			}

		}
	}

	@Override
	public void onBackPressed() {
		// WebView screens go back through their page history first and pop the fragment stack only
		// when the history is empty.
		System.out.println("CURRENT FRAGMENT:" + String.valueOf(lastFragment.fragment));
		if (lastFragment.fragment.getClass().equals(ResultFragment.class)) {

			// Looked up again on each press, since the stored view may belong to an earlier
			// layout.
			resultWebView = (WebView) findViewById(R.id.webviewDataMeasurement);
			if (resultWebView.canGoBack()) {
				// Cache mode is set before goBack, so the previous page loads from cache when a
				// copy exists.
				resultWebView.getSettings().setJavaScriptEnabled(true);
				resultWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				resultWebView.goBack();
			} else {
				PopFragments();
			}
		}

		else if (lastFragment.fragment.getClass().equals(MembersFragment.class)) {
			memberSearchWebView = (WebView) findViewById(R.id.webviewMembers);
			memberSearchWebView.getSettings().setJavaScriptEnabled(true);
			memberSearchWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			if (memberSearchWebView.canGoBack()) {
				memberSearchWebView.goBack();
			} else {
				PopFragments();
			}
		}

		else if (lastFragment.fragment.getClass().equals(AddPatientFragment.class)) {
			addPatientWebView = (WebView) findViewById(R.id.webViewPatients);
			addPatientWebView.getSettings().setJavaScriptEnabled(true);
			addPatientWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			if (addPatientWebView.canGoBack()) {
				addPatientWebView.goBack();
			} else {
				PopFragments();

				// After leaving the add patient screen the sliding menu is toggled.
				toggle();
			}
		} else if (lastFragment.fragment.getClass().equals(DataMeasurementFrag.class)) {
			PopFragments();

			// Leaving data measurement pops and then highlights navigation item 1.
			NavigationList.SetSelectedItem(1);
		}

		else if (lastFragment.fragment.getClass().equals(ShopFragment.class)) {
			shopWebView = (WebView) findViewById(R.id.webView);
			shopWebView.getSettings().setJavaScriptEnabled(true);
			shopWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			if (shopWebView.canGoBack()) {
				shopWebView.goBack();
			} else {
				PopFragments();
			}
		} else {
			// At a menu root PopFragments does nothing, so back only toggles the drawer and never
			// finishes the activity.
			toggle();
			PopFragments();
		}

	}

	public static MainActivity getInstance() {
		return instance;
	}

	public static Context getContext() {
		return context;
	}

	public static Resources getAppResources() {
		return resources;
	}

	/**
	 * Reads the Resources cached in onCreate.
	 */
	public static int getResColor(int colorId) {
		return resources.getColor(colorId);
	}

	/**
	 * Expects the action bar's custom view to contain txtActionBarTitle; instance must already be
	 * set.
	 */
	public static void setActionBarTitle(String title) {
		// set title for action bar
		TextView titleVal = (TextView) instance.getActionBar().getCustomView()
				.findViewById(R.id.txtActionBarTitle);
		titleVal.setText(title);
	}
	
	public static void setActionBarIcon(int id) {
		ImageView iconVal = (ImageView) instance.getActionBar().getCustomView()
				.findViewById(R.id.imgActionBarIcon);
		iconVal.setImageResource(id);
	}
	
	/**
	 * The tag, class and arguments are a final recipe; fragment holds the instance built from it
	 * and is filled in lazily.
	 */
	static final class FragmentInfo {
		private Fragment fragment;
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;

		FragmentInfo(String _tag, Class<?> _class, Bundle _args) {
			tag = _tag;
			clss = _class;
			args = _args;
		}
	}

	/**
	 * Leaving the checkup menu first unwinds its stack to the root, one committed transaction per
	 * pop. Example: a stack of size 3 takes two transactions, ending with lastFragment at the
	 * root.
	 */
	public void doChange(String menuTag) {
		try {
			if (currentMenu.equals(getString(R.string.TAG_MENU_CHECKUP))) {
				while (fragments.get(currentMenu).size() > 1) {
					FragmentTransaction ft = fragmentManager.beginTransaction();
					FragmentInfo newTab = fragments.get(currentMenu).elementAt(fragments.get(currentMenu).size() - 2);
					ft.replace(R.id.content_frame, newTab.fragment);
					ft.remove(fragments.get(currentMenu).pop().fragment);
					ft.commit();

					lastFragment = newTab;
				}
			}

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			currentMenu = menuTag;
			// The target menu's top entry is shown, so other menus keep the screens pushed on
			// them.
			FragmentInfo newFragment = fragments.get(menuTag).lastElement();
			// Choosing the menu already on screen changes nothing except closing the drawer in
			// finally.
			if (lastFragment != newFragment) {
				// beginTransaction has just run, so this branch does not take effect.
				if (transaction == null) {
					transaction = fragmentManager.beginTransaction();
				}

				// With no previous entry nothing is added, yet the transaction is still committed
				// and lastFragment moves to the new entry.
				if (lastFragment != null) {
					if (lastFragment.fragment != null) {
						transaction.remove(lastFragment.fragment);
					}

					// On the first visit the fragment is created and added under the entry's tag;
					// later visits reuse the stored instance.
					if (newFragment.fragment == null) {
						newFragment.fragment = Fragment.instantiate(getContext(), newFragment.clss.getName(),
								newFragment.args);
						transaction.replace(R.id.content_frame, newFragment.fragment, newFragment.tag);
					} else {
						transaction.replace(R.id.content_frame, newFragment.fragment);
					}
				}

				lastFragment = newFragment;
				transaction.commit();
			}
		} catch (Exception e) {
			Logger.LogServer(e);
		}
		finally {
			// Shows the content even when the switch threw.
			getSlidingMenu().showContent();
		}
	}

	/**
	 * The passed fragment serves only as a template: a new instance is built from its class and
	 * arguments, and the caller's own object is never added.
	 */
	public void PushFragment(Fragment fragment) {
		try {
			FragmentTransaction ft = fragmentManager
					.beginTransaction();
			FragmentInfo info = new FragmentInfo(fragment.getTag(),
					fragment.getClass(), fragment.getArguments());
			info.fragment = Fragment.instantiate(getContext(),
					info.clss.getName(), info.args);
			// Pushed onto the current menu's stack, so the same screen class can appear in several
			// menus.
			fragments.get(currentMenu).push(info);
			ft.replace(R.id.content_frame, info.fragment, info.tag);
			lastFragment = info;
			ft.commit();
		} catch (Exception e) {
			Logger.LogServer(e);
		}
	}

	public void PopFragments() {		
		try {
			// At a root (size 1) nothing happens. Example: with size 2, element 0 replaces the
			// top, which is popped and removed in one transaction.
			if (fragments.get(currentMenu).size() > 1) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				FragmentInfo newTab = fragments.get(currentMenu).elementAt(fragments.get(currentMenu).size() - 2);

				ft.replace(R.id.content_frame, newTab.fragment);
				ft.remove(fragments.get(currentMenu).pop().fragment);

				ft.commit();
				lastFragment = newTab;
			}
		} catch (Exception e) {
			Logger.LogServer(e);
		}
	}
	
	/**
	 * Refills the shared Configs lists and returns the names list itself. Ids and names are
	 * added in pairs, so index i of both refers to the same sport. A JSONException stops the loop
	 * and keeps the entries read so far.
	 */
	private class DownloadJSON extends AsyncTask<Void, Void, ArrayList<String>> {

		JSONArray jsonarray;
		JSONObject jsonobject;
		ArrayList<HashMap<String, String>> arraylist;

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			try {
				arraylist = new ArrayList<HashMap<String, String>>();
				// The shared lists are cleared before the fetch, so a failed fetch leaves them
				// empty or partly filled.
				Configs.sportsIdItems.clear();
				Configs.sportsListItems.clear();
				// Entries are read in array order and appended to the shared Configs lists.
				jsonarray = JSONHelper.getJSONFromUrl(HTTPHelper.SPORTS_URL, MainActivity.this.getApplicationContext());
				// Start at 0
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jobj = jsonarray.getJSONObject(i);
					Configs.sportsIdItems.add(jobj.getString("id"));
					Configs.sportsListItems.add(jobj.getString("sports_name"));
				}
			} catch (JSONException e) {
				Logger.LogServer(e);
			}
			// Returns the shared list itself, not a copy.
			return Configs.sportsListItems;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			// Adds nothing; onCreate receives the result through get().
			super.onPostExecute(result);
		}
	}
}
