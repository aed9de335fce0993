/*
 * Shows the details screen for one place. It binds the inherited poiDetails into a list item, sets
 * up ads unless the billing feature level removes them, and adds a web-search button and an
 * open-website button whose visibility follows the settings. Below them, a ViewPager with two tabs
 * (map and images) passes the place to each fragment as a bundle argument. The options menu offers
 * back, reporting an error, web search, navigation and sharing. The error report is started for a
 * result, and a successful result brings back a snackbar confirmation.
 */
package de.alratia.osmlocator.base.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.ActionBar;
import androidx.car.app.CarAppUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import app.billing.BillingManager;
import app.device.PlaceViewHelper;
import app.listener.WebSearchClickListener;
import app.location.AppDetailsClickListener;
import app.location.PoiDetailsActivity;
import app.poi.Place2;
import app.poi.map.MapillaryFragment;
import app.poi.map.PoiMapFragment;
import settings.Settings;

import de.alratia.pharmacylocator.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Behandelt die Details der Apotheke und der Hintergrundkarte
 */
public class AppDetailsActivity extends PoiDetailsActivity {
	public static final int NO_VALUE = 0;

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 7776 is the request code that onOptionsItemSelected passes to startActivityForResult for
		// the report screen, so only a successful return from that report shows the snackbar; a
		// cancel or any other request is ignored.
		if (requestCode == 7776 && resultCode == RESULT_OK) {
			// success, show snackbar
			Snackbar
					.make(findViewById(R.id.poiDetailsCoordLayout), R.string.report_successful,
							Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, otherwise those lookups find no
		// views.
		setContentView(R.layout.layout_activity_details_app);
		Toolbar ownActionBar = findViewById(R.id.toolbar);
		// Installing the toolbar as the support action bar makes getSupportActionBar return it and
		// sends the up arrow tap to onOptionsItemSelected as android.R.id.home.
		setSupportActionBar(ownActionBar);
		// customize action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		//--------------------Das Banner______________________
		//Anzeige von advertisement in der app
		PlaceViewHelper.setupAds(this, getString(R.string.admob_ad_unit_id_details_activity));
		// Ads are set up through PlaceViewHelper first, and this branch then decides what is
		// visible. At feature level 2 the whole ad container is removed with GONE so it takes no
		// space; otherwise a text replaces the ad or a new ad request is loaded.
		if (BillingManager.getInstance().getFeatureLevel() == 2) {
			// feature level 2 --> no ad
			LinearLayout adViewLinearLayout = (LinearLayout) findViewById(R.id.adViewLinearLayout);
			adViewLinearLayout.setVisibility(View.GONE);
		} else {
			AdView mAdView = findViewById(R.id.adView);
			TextView mAdTextView = findViewById(R.id.adTextView);
			if (Settings.getInstance().adsTemporarilyDisabled) {
				// ads temporarily disabled, show text not ad
				mAdTextView.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the ad view's space in the layout while the
				// text is shown.
				mAdView.setVisibility(View.INVISIBLE);
			} else {
				// get a normal ad
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			}
		}
		// eigentliche Inhalt des Fensters
		// create listItem
		View listItemView = findViewById(R.id.poiDetailsListItem);
		PlaceViewHelper.bindPlace(this, listItemView, poiDetails);

		// web search button
		Button webSearchButton = (Button) findViewById(R.id.poiDetailsWebSearchButton);
		webSearchButton.setOnClickListener(new WebSearchClickListener(this, 1));

		// show web button if allowed
		Button openWebsiteButton = (Button) findViewById(R.id.poiDetailsOpenWebsiteButton);
		openWebsiteButton.setOnClickListener(new AppDetailsClickListener(this));

		boolean webSearchAllowed = Settings.getInstance().webSearchEnabled;
		// The website button needs both its setting and a non-empty website string, while web
		// search needs only its setting.
		boolean showOpenWebsite = Settings.getInstance().websiteEnabled && !poiDetails.website.isEmpty();
		if (!webSearchAllowed) {
			webSearchButton.setVisibility(View.GONE);
		}
		if (!showOpenWebsite) {
			openWebsiteButton.setVisibility(View.GONE);
		}
		// remove whole button bar if no detail buttons are visible
		if (!webSearchAllowed && !showOpenWebsite) {
			View buttonLayout =  findViewById(R.id.poiDetailsButtonLinearLayout);
			buttonLayout.setVisibility(View.GONE);
		}

		// setup tabs
		ViewPager viewPager = findViewById(R.id.poiDetailsViewPager);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The adapter uses the activity's fragment manager and creates each tab's fragment on
		// demand through getItem.
		viewPager.setAdapter(new DetailsPagerAdapter(fragmentManager));
		TabLayout tabLayout = findViewById(R.id.poiDetailsTabLayout);
		// setupWithViewPager takes the tab labels from the adapter's getPageTitle, so the number
		// of tabs and their titles follow DetailsPagerAdapter.
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_activity_details , menu);
		// remove 'web search' from the menu if the web search button is shown
		boolean webSearchAllowed = Settings.getInstance().webSearchEnabled;
		if (webSearchAllowed) {
			menu.removeItem(R.id.searchInWeb);
		}
		// Returning true makes the inflated menu appear.
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Each handled item returns true to consume the event; any other id falls through to false
		// so the framework can go on handling it.
		if (id == android.R.id.home) {
			// back button
			onBackPressed();
			return true;
		} else if(id == R.id.reportErroneous) {
			// erroneous button
			Intent intent = new Intent(this, ReportErroneousActivity.class);
			// The place travels as a bundle under the key "poi", which ReportErroneousActivity
			// reads back with Place2.fromBundle.
			intent.putExtra("poi", Place2.toBundle(poiDetails));
			// Starting for a result with 7776 is what lets onActivityResult recognise the report's
			// outcome.
			startActivityForResult(intent, 7776);
			return true;
		}  else if (id == R.id.searchInWeb) {
			// overflow menu: web search button
			CarAppUtils.webSearch(this, poiDetails);
			return true;
		} else if (id == R.id.navigateTo) {
			// overflow menu: navigate to button
			CarAppUtils.openNavigation(this, poiDetails);
			return true;
		} else if (id == R.id.sendAddress) {
			// overflow menu: send address button
			CarAppUtils.shareText(this, poiDetails);
			return true;
		}
		return  false;
	}


	/**
	 * Liefert die zwei Tabs der Detailansicht: Karte und Bilder
	 */
	public final class DetailsPagerAdapter extends FragmentPagerAdapter {
		public DetailsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			// Fixed at two tabs; getItem and getPageTitle treat position 0 as the map and any
			// other position as images.
			return 2;
		}

		@Override
		public final Fragment getItem(int position) {
			// fragment args are the same for all fragments (poi)
			Bundle args = new Bundle();
			// A new Bundle is created on every call, so the fragments never share one arguments
			// object.
			args.putBundle("poi", Place2.toBundle(poiDetails));
			Fragment newFragment;
			if (position == 0) {
				newFragment = new PoiMapFragment();
			} else {
				newFragment = new MapillaryFragment();
			}
			newFragment.setArguments(args);
			return newFragment;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			// Position 0 gets the map title and position 1 the images title, in the same order as
			// getItem.
			int resId = position == 0 ? R.string.map : R.string.images;
			return getString(resId);
		}
	}
}
