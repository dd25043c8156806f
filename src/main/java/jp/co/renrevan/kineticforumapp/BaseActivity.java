/*
 * Base screen for the app's sliding-menu activities. The subclass passes a title resource to the
 * constructor, and onCreate sets that title, places a NavigationList fragment in the menu frame
 * behind the content, and swaps the action bar for a custom layout whose toggle image opens and
 * closes the menu. The home options item also toggles the menu. Every configuration change forces
 * the Japanese locale before the framework handles it.
 */
package jp.co.renrevan.kineticforumapp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Locale;

import jp.co.renrevan.helpers.PreferenceValues;

public class BaseActivity extends SlidingFragmentActivity {
	/**
	 * Holds the NavigationList shown in the menu frame; protected so subclasses can reach the menu
	 * fragment.
	 */
	protected Fragment mFrag;
	private int mTitleRes;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}
	
	/*
	 * The application only supports Japanese. 
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		PreferenceValues.setLanguage(PreferenceValues.TAG_LANGUAGE_JA);
		Locale newLocale = new Locale("ja");
		Configuration config = new Configuration();
		config.locale = newLocale;
		// Uses a fresh Configuration that carries only the locale, so resources reload in Japanese
		// whatever locale the device switched to.
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(mTitleRes);

		// set the Behind View
		setBehindContentView(R.layout.frame_menu);
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		mFrag = new NavigationList();
		ft.replace(R.id.menu_frame, this.mFrag);
		ft.commit();
		
		 ActionBar ab = getSupportActionBar();
		 ab.setDisplayShowHomeEnabled(false);
		 ab.setDisplayShowTitleEnabled(false);
		 ab.setDisplayUseLogoEnabled(false);
		 ab.setDisplayShowCustomEnabled(true);
		 // Inflated with a null parent, so the MATCH_PARENT params given to setCustomView decide
		 // its size in the bar.
		 RelativeLayout abLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_actionbar, null);
		 ActionBar.LayoutParams params = new ActionBar.LayoutParams(
		 ActionBar.LayoutParams.MATCH_PARENT,
		 ActionBar.LayoutParams.MATCH_PARENT);
			
		abLayout.findViewById(R.id.imgActionBarToggle).setOnClickListener(new View.OnClickListener() {
			 @Override public void onClick(View arg0) { toggle(); }
		 });
		getSupportActionBar().setCustomView(abLayout, params);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
