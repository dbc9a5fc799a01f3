package com.siemens.siara.activities;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;

import com.siemens.imc.ui.font.TypefaceSpan;
import com.siemens.siara.R;
import com.siemens.siara.asset.AssetsFragment;
import com.siemens.siara.asset.MyInfoFragment;
import com.siemens.siara.asset.RequestListFragment;

import java.util.Locale;

/**
 * Tab host for requests, assets and user info. Each tab maps to one ViewPager page by position.
 */
public class MainActivity extends BaseActivity implements ActionBar.TabListener,
		AssetsFragment.AssetSelectionListener {

	TabsPagerAdapter pagerAdapter;
	ViewPager pager;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		applyTitle(getResources().getString(R.string.app_name));
		actionBar.setDisplayHomeAsUpEnabled(false);

		// Initialize the ViewPager and set an adapter
		pagerAdapter = new TabsPagerAdapter(getFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new MainPageChangeListener(this, actionBar));

		// Add the tabs
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setTabListener(this).setText(
					pagerAdapter.getPageTitle(i)));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.action_corporate_information:
			openCorporateInformation();
			break;

		case R.id.action_privacy_policy:
			openPrivacyPolicy();
			break;

		case R.id.action_terms_of_use:
			openTermsOfUse();
			break;

		default:
			// no known option selected..
			// -> call super impl
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab position is used directly as the page index.
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Back does nothing, so MainActivity stays on screen until another activity is started over
	 * it.
	 */
	@Override
	public void onBackPressed() {
		// disable back-button
	};

	public class TabsPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

		public TabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// fragment shown in the given tab
		@Override
		public Fragment getItem(int index) {
			Fragment result;

			// The index order (0 requests, 1 assets, 2 user info) must match getPageTitle(). Any other index
			// returns null, so getCount() has to stay at 3.
			if (index == 0) {
				// requests list
				result = RequestListFragment.newInstance();
			} else if (index == 1) {
				// asset list
				result = AssetsFragment.newInstance();
			} else if (index == 2) {
				// user info
				result = MyInfoFragment.newInstance();
			} else {
				// unknown tab
				result = null;
			}

			return result;
		}

		// number of tabs
		@Override
		public int getCount() {
			return 3;
		}

		// title of the given tab
		@Override
		public CharSequence getPageTitle(int position) {
			String title;
			// The default locale drives upper-casing, so titles follow the device language's case
			// rules.
			Locale l = Locale.getDefault();

			switch (position) {
			case 0:
				title = getString(R.string.my_requests).toUpperCase(l);
				break;
			case 1:
				title = getString(R.string.assets).toUpperCase(l);
				break;
			case 2:
				title = getString(R.string.myinfo).toUpperCase(l);
				break;
			default:
				// no title available
				return null;
			}

			SpannableString spannableTitle = new SpannableString(title);

			// The span covers the whole title. EXCLUSIVE_EXCLUSIVE leaves text inserted at either
			// end unstyled.
			spannableTitle.setSpan(new TypefaceSpan(MainActivity.this
					.getApplicationContext(), "fonts/sisla06.ttf"), 0,
					spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			return spannableTitle;
		}
	};

	/*
	 * Fragments menu callbacks
	 */

	@Override
	public void onAssetSelected(Long assetId) {
		// open detail view
		Intent intent = new Intent(this, AssetDetailsActivity.class);
		// This is the same extra key that NewRequestActivity reads for the asset id.
		intent.putExtra("asset_dao_id", assetId);
		startActivity(intent);
	}

	/**
	 * Opens the Corporate Information view.
	 */
	protected void openCorporateInformation() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("web_page_url",
				"file:///android_asset/corporate_information.html");
		intent.putExtra("web_page_title", getResources().getString(
				R.string.corporate_information));
		startActivity(intent);
	}

	/**
	 * Opens the Privacy Policy view.
	 */
	protected void openPrivacyPolicy() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("web_page_url", "file:///android_asset/privacy.html");
		intent.putExtra("web_page_title", getResources().getString(
				R.string.privacy_policy));
		startActivity(intent);
	}

	/**
	 * Opens the Terms of Use view.
	 */
	protected void openTermsOfUse() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("web_page_url", "file:///android_asset/terms.html");
		intent.putExtra("web_page_title", getResources().getString(
				R.string.terms_of_use));
		startActivity(intent);
	}
}
