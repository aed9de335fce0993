/*
 * Runs the app's main screen: a two-page list and map pager with tabs, a navigation drawer, a
 * toolbar address search with place autocomplete and voice input, and banner and interstitial ads
 * whose loading depends on the feature level and on consent. The consent step ends in
 * showConsentDialogIfNeeded, either directly from onCreate or through the consent listener objects
 * that are given this activity, and only after that step may loadInterstitialAd load ads.
 * DataModel callbacks arrive between onResume and onPause and BillingManager callbacks between
 * onStart and onStop, because the activity adds and removes itself as a listener in those pairs.
 * An address search goes through searchAddress to startGeocoding, which runs a GeocodingTask
 * behind a progress dialog. If that task has not finished when the state is saved, onCreate
 * restarts it with the saved address.
 */
package de.alratia.osmlocator.base.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.car.app.CarAppUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import de.alratia.pharmacylocator.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.billing.BillingManager;
import app.billing.FeatureLevelListener;
import app.config.DataModel;
import app.config.DataModelListener;
import util.AdsInitializer;
import app.device.ActivityClickListener;
import app.device.ConsentClickListener;
import app.device.DialogUtils;
import app.device.PackageNames;
import app.device.PreferenceUtils;
import app.device.ResourceUtils;
import app.device.VersionInfo;
import app.location.CameraMoveListener;
import app.location.DialogButtonListener;
import app.location.FilterConfirmListener;
import app.location.FilterMultiChoiceListener;
import app.location.InterstitialAdLoadCallback;
import app.location.MainFabClickListener;
import app.location.MainNavigationListener;
import app.location.LocationActivity;
import app.location.SearchCancelListener;
import app.location.SearchClickListener;
import app.location.SearchEditorActionListener;
import app.location.ShowKeyboardOnExpandRunnable;
import app.location.ShowKeyboardRunnable;
import app.location.SuggestionClickListener;
import app.location.SuggestionFillListener;
import app.poi.ChangeDetail;
import app.poi.ChangeType;
import app.poi.LoadStatus;
import app.poi.LocationSource;
import app.poi.PlaceFix;
import app.poi.Place2;
import app.poi.ServerState;
import app.poi.map.PoiListFragment;
import app.poi.map.PoiMapFragment2;

import changelog.ChangelogOkListener;
import changelog.MapPlaceholderView;

import settings.Settings;

import consent.AppState;
import consent.ConsentListener;
import consent.ConsentUpdateFailureListener;
import consent.ConsentUpdateSuccessListener;

import format.DistanceFormatter;

import privacy.ConsentManager;

import tasks.GeocodingTask;

/**
 * Implements the DataModel, billing and consent listener interfaces so that those singletons and
 * the consent flow can call back into the activity.
 */
public class AppMainActivity extends LocationActivity implements DataModelListener, FeatureLevelListener, ConsentListener {
  /**
   * Values compared with BillingManager.getFeatureLevel(): the base level gets ads and the consent
   * check, and the pro level enables "Search here" and hides the ad area.
   */
  private static final int FEATURE_LEVEL_BASE = 1;
  private static final int FEATURE_LEVEL_PRO = 2;

  /**
   * loadInterstitialAd loads only when consentFlowDone is true and adShown is false.
   * showConsentDialogIfNeeded sets the first and clears the second, so each finished consent flow
   * allows one more ad load.
   */
  public boolean adShown = false;
  public boolean consentFlowDone = false;
  /**
   * Kept so onSaveInstanceState can tell whether an address lookup is unfinished and onDestroy can
   * cancel a running one.
   */
  public GeocodingTask geocodingTask;
  public DrawerLayout drawerLayout;
  /**
   * Null until onCreateOptionsMenu runs; updateSearchItemVisibility checks for that before using
   * it.
   */
  public MenuItem searchMenuItem;
  /**
   * searchAddress shows it for base users only when it is not null.
   */
  public InterstitialAd interstitialAd;

  /**
   * Hidden when the menu is created, shown by onStateChanged, and hidden again by onSourceChanged
   * and onPause.
   */
  public MenuItem progressMenuItem;
  public ProgressDialog progressDialog;


  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_activity_main_app);

      Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);

      AdsInitializer.initialize(this, getString(R.string.admob_ad_unit_id_main_activity));

      AppState appState = AppState.getInstance();
      // With the consent dialog setting on, consent info is requested from the User Messaging
      // Platform and the outcome goes to the success or failure listener. Otherwise the consent
      // check runs at once, and that check is what first allows ads to load.
      if(Settings.getInstance().showConsentDialog) {
        ConsentInformation consentInformation = appState.consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Marks the request as not being for a user under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInformation.requestConsentInfoUpdate(this, params, new ConsentUpdateSuccessListener(appState, this, this), new ConsentUpdateFailureListener(this));
      } else {
        showConsentDialogIfNeeded();
      }

      // Set up the ViewPager with the sections adapter.
      ViewPager viewPager = findViewById(R.id.viewPager);
      // Page 0 is the list and page 1 the map. In landscape getPageWidth splits the screen between
      // them, so both pages are visible together.
      MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
      viewPager.setAdapter(adapter);
      // "Search here" shows on the map page only (onPrepareOptionsMenu), so each page change
      // prepares the menu again.
      viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
          invalidateOptionsMenu();
        }
      });

      TabLayout tabLayout = findViewById(R.id.tabLayout);
      tabLayout.setupWithViewPager(viewPager);
      // Tabs are hidden in landscape because both pages already share the screen there.
      tabLayout.setVisibility(CarAppUtils.isLandscape(this) ? View.GONE : View.VISIBLE);

      drawerLayout = findViewById(R.id.drawerLayout);
      NavigationView navView = findViewById(R.id.navView);
      // The checked drawer entry mirrors the current location source; onDataChanged repeats this
      // after every data change.
      navView.setCheckedItem(DataModel.getInstance().currentState.locationSource == LocationSource.eUserLocation ? R.id.menu_drawer_search_near_location : R.id.menu_drawer_search_at_address);
      navView.setNavigationItemSelectedListener(new MainNavigationListener(this, navView));

      // These keys are written by onSaveInstanceState only while a geocoding task is unfinished,
      // so the interrupted lookup runs again after recreation.
      if(savedInstanceState != null && savedInstanceState.getBoolean("geoCodingActive")) {
        startGeocoding(savedInstanceState.getString("geoCodingAddress"));
      }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_activity_main_app, menu);
    this.searchMenuItem = menu.findItem(R.id.searchActionProvider);
    this.searchMenuItem.setActionView(R.layout.layout_search_action_view);
    // searchMenuItem was assigned just above, so this call now sets its visibility instead of
    // skipping on null.
    updateSearchItemVisibility();
    this.progressMenuItem = menu.findItem(R.id.indeterminateProgressBar);
    this.progressMenuItem.setActionView(R.layout.layout_indeterminate_progress_bar);
    // The spinner stays hidden until onStateChanged reports server activity.
    this.progressMenuItem.setVisible(false);

    PackageManager packageManager = getPackageManager();
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
    // Voice input counts as available only if at least one installed activity handles the speech
    // recognition intent. When none does, the button only ever shows the go icon.
    final boolean voiceAvailable = activities.size() != 0;

    View searchActionView = searchMenuItem.getActionView();
    final AutoCompleteTextView searchInput = searchActionView.findViewById(R.id.searchTextView);
    ImageView voiceButton = searchActionView.findViewById(R.id.goVoiceCombinedButton);
    voiceButton.setOnClickListener(new SearchClickListener(this, searchInput, voiceAvailable));
    searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
    ActionBar actionBar = getSupportActionBar();
    ActionBar ab = actionBar;
    // The themed context lets the suggestion dropdown follow the action bar theme; the activity
    // itself is the fallback when there is no action bar.
    Context context = ab != null ? ab.getThemedContext() : this;
    searchInput.setAdapter(new AutocompleteAdapter(context));
    searchInput.addTextChangedListener(new SearchTextWatcher(voiceButton, searchInput, voiceAvailable));
    // Inside this anonymous subclass, "this" is the listener, and ShowKeyboardOnExpandRunnable
    // reaches the activity through the listener's activity field.
    searchMenuItem.setOnActionExpandListener(new SearchExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem menuItem) {
        int searchButtonResource;
        // Same choice as SearchTextWatcher: the go icon when the field has text or no recognizer
        // exists, otherwise the voice icon.
        if (searchInput.getText().length() != 0 || !voiceAvailable)
          searchButtonResource = R.drawable.ic_menu_go;
        else
          searchButtonResource = R.drawable.ic_menu_voice_search;
        voiceButton.setImageResource(searchButtonResource);
        // Posting queues the keyboard request on the view's message queue, so it runs after the
        // expand callback has returned.
        searchInput.post(new ShowKeyboardOnExpandRunnable(this, searchInput));
        return true;
      }


      @Override
      public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // Collapsing clears the query and hides the keyboard. searchAddress relies on this when it
        // collapses the item after starting a lookup.
        searchInput.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        return true;
      }
    });
    return true;
  }

  @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
        // 8388611 is Gravity.START
        drawerLayout.openDrawer(8388611);
        return true;
      } else if (item.getItemId() == R.id.share) {
          // The text is built only when DataModel has POIs; without POIs the chooser opens with an
          // empty text extra. The text is the position header, the address line if the address is
          // non-empty, "lat / lon" coordinates, each POI with its formatted distance, and a
          // closing line naming the app.
          StringBuilder sb = new StringBuilder();
          if (DataModel.getInstance().hasPois()) {
              PlaceFix fix = DataModel.getInstance().getUserLocation();
              ArrayList<Place2> pois = DataModel.getInstance().getPois();
              if (DataModel.getInstance().currentState.locationSource == LocationSource.eUserLocation)
                  sb.append(String.format(getString(R.string.your_position_with_accuracy), DistanceFormatter.formatAccuracy(this, fix.location.getAccuracy())));
              else
                  sb.append(getString(R.string.search_address));
              sb.append("\n");
              sb.append(fix.address.toString());
              // Skips the line break when the address is empty, so no blank line appears before
              // the coordinates.
              sb.append(fix.address.toString().length() > 0 ? "\n" : "");
              sb.append(getString(R.string.coordinates));
              sb.append(":\n");
              sb.append(fix.location.getLatitude());
              sb.append(" / ");
              sb.append(fix.location.getLongitude());
              sb.append("\n\n");
              for (Place2 poi : pois) {
                  sb.append(poi.toString());
                  sb.append("\n");
                  sb.append(getString(R.string.distance));
                  sb.append(": ");
                  sb.append(DistanceFormatter.formatDistance(this, poi.distance));
                  sb.append("\n\n");
              }
              sb.append(String.format(getString(R.string.sent_with), getString(R.string.app_name)));
              sb.append("\n");
          }

          Intent sendIntent = new Intent("android.intent.action.SEND");
          sendIntent.setType("text/plain");
          sendIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name) + ": " + getString(R.string.location_list));
          sendIntent.putExtra("android.intent.extra.TEXT", sb.toString());
          CarAppUtils.startActivitySafely(this, Intent.createChooser(sendIntent, null));
      } else if (item.getItemId() == R.id.reportMissing) {
          // Request code 7777 is matched in onActivityResult, which shows the success snackbar.
          startActivityForResult(new Intent(this, ReportMissingActivity.class), 7777);
          return true;
      } else if (item.getItemId() == R.id.filter) {
          final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
          // The same array goes to the dialog and to FilterConfirmListener, so the confirm handler
          // sees the checks that the dialog records in it.
          final boolean[] filterStates = PreferenceUtils.getFilterStates(this);
          // Each position in this list pairs with the same position in filterStates, so the two
          // must keep the same order and length.
          CharSequence poiNames[] = new CharSequence[]{
                  ResourceUtils.getStringByName(this, "poi_name_atm"),
                  ResourceUtils.getStringByName(this, "poi_name_attraction"),
                  ResourceUtils.getStringByName(this, "poi_name_bakery"),
                  ResourceUtils.getStringByName(this, "poi_name_camping"),
                  ResourceUtils.getStringByName(this, "poi_name_church"),
                  ResourceUtils.getStringByName(this, "poi_name_ff"),
                  ResourceUtils.getStringByName(this, "poi_name_fuel"),
                  ResourceUtils.getStringByName(this, "poi_name_history"),
                  ResourceUtils.getStringByName(this, "poi_name_hotel"),
                  ResourceUtils.getStringByName(this, "poi_name_parking"),
                  ResourceUtils.getStringByName(this, "poi_name_pharmacy"),
                  ResourceUtils.getStringByName(this, "poi_name_playground"),
                  ResourceUtils.getStringByName(this, "poi_name_restaurant"),
                  ResourceUtils.getStringByName(this, "poi_name_shop"),
                  ResourceUtils.getStringByName(this, "poi_name_toilet")};
          alertDialogBuilder.setMultiChoiceItems(poiNames, filterStates, new FilterMultiChoiceListener());
          alertDialogBuilder.setPositiveButton(R.string.ok, new FilterConfirmListener(this, filterStates));
          alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogButtonListener(0));
          alertDialogBuilder.setTitle(R.string.select_categories);
          alertDialogBuilder.show();
          return true;
      } else if (item.getItemId() == R.id.searchHere) {
          // Adds a CameraMoveListener to the map view of every PoiMapFragment2 currently held by
          // the fragment manager.
          FragmentManager fragmentManager = getSupportFragmentManager();
          Iterator iterator = fragmentManager.getFragments().iterator();
          while (iterator.hasNext()) {
              PoiMapFragment2 poiMapFragment = null;
              Fragment fragment = (Fragment)iterator.next();
              if (fragment instanceof PoiMapFragment2)
                  poiMapFragment = (PoiMapFragment2)fragment;
              if (poiMapFragment != null)
                  poiMapFragment.mapView.addCameraMoveListener(new CameraMoveListener());
          }
        }
      // The share, search-here and unknown items all end here and return false.
      return false;
    }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem searchHereMenuItem = menu.findItem(R.id.searchHere);
    // Non-pro users see the pro_only label appended in parentheses, and the item is disabled for
    // them.
    searchHereMenuItem.setTitle(getString(R.string.search_here) + (BillingManager.getInstance().getFeatureLevel() == FEATURE_LEVEL_PRO ? "" : " (" + getString(R.string.pro_only) + ")"));
    searchHereMenuItem.setEnabled(BillingManager.getInstance().getFeatureLevel() == FEATURE_LEVEL_PRO);
    // Visible on the map page (index 1) or in landscape, where the map is always on screen; the
    // page-change listener in onCreate triggers this re-check.
    searchHereMenuItem.setVisible(((ViewPager)findViewById(R.id.viewPager)).getCurrentItem() == 1 || CarAppUtils.isLandscape(this));
    MenuItem filterMenuItem = menu.findItem(R.id.filter);
    // The filter dialog exists only in builds whose package name contains "aroundme".
    filterMenuItem.setVisible(getPackageName().contains("aroundme"));
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public final void showConsentDialogIfNeeded() {
    // Both flags are set before loadInterstitialAd so that this call is allowed to load the banner
    // and the interstitial.
    consentFlowDone = true;
    adShown = false;
    loadInterstitialAd();

    ConsentManager.getInstance().setConsentInfo(AppState.getInstance().getConsentInfo());

    int featureLevel = BillingManager.getInstance().getFeatureLevel();
    // Only base users are checked for ad consent, since pro users get no ads.
    if(featureLevel == FEATURE_LEVEL_BASE) {
      Context context = AppState.getInstance().context;
      String purposeConsents = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.main_purpose_consent_key), "");
      String vendorConsents = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.vendor_consent_key), "");
      // No consent strings stored at all, or consent for purpose 1 and for the vendor at position 755
      boolean consentForBasicAdsWithoutPersonalization = (purposeConsents.isEmpty() && vendorConsents.isEmpty())
              || (purposeConsents.startsWith("1") && vendorConsents.length() >= 755 && vendorConsents.charAt(754) == '1');
      // No stored strings at all count as consent. If strings exist but fail the test, for example
      // a purpose string starting with "0", or a vendor string shorter than 755 characters, a
      // non-cancelable dialog offers to give consent or to remove ads.
      if (!consentForBasicAdsWithoutPersonalization) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setCancelable(false);
        dlgAlert.setTitle(R.string.missing_consent);
        dlgAlert.setIcon(R.drawable.ic_generic_warning);
        dlgAlert.setMessage(R.string.missing_consent_for_basic_ads);
        dlgAlert.setPositiveButton(R.string.consent_title, new ConsentClickListener(this, this));
        dlgAlert.setNegativeButton(R.string.remove_ads, new ActivityClickListener(this));
        dlgAlert.create().show();
      }
    }
  }


  @Override
  public final void onSourceChanged(LocationSource locationSource) {
    // Any source report ends the server-activity spinner started by onStateChanged.
    if(progressMenuItem != null) {
      progressMenuItem.setVisible(false);
    }
    // Hints and load alerts appear only when the reported source is the one currently in use.
    if(DataModel.getInstance().currentState.locationSource == locationSource) {
      // The initial hint defaults to shown and is switched off after its first display. The pro
      // hint is only considered on calls where the initial hint is not shown.
      if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.show_initial_hint_key), true)) {
        Snackbar.make(findViewById(R.id.mainCoordLayout), R.string.initial_hint, Snackbar.LENGTH_LONG).show();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(getString(R.string.show_initial_hint_key), false);
        editor.apply();
      } else if (BillingManager.getInstance().getFeatureLevel() == FEATURE_LEVEL_BASE && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.show_pro_version_key), true) && System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(this).getLong(getString(R.string.first_start_key), -1L) > 86400000L) {
        // The pro version hint is shown once, more than a day after the first start
        Snackbar snackBar = Snackbar.make(findViewById(R.id.mainCoordLayout), R.string.purchase_pro_version_hint, 5000);
        // 86400000 ms is 24 hours. If no first start time is stored, the default of -1 makes the
        // elapsed value larger than that, so the hint can appear right away. The action button
        // uses MainFabClickListener.
        snackBar.setAction(R.string.unlock_pro, new MainFabClickListener(this));
        snackBar.show();
          // Clearing the flag makes the pro hint a one-time message.
          SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
          editor.putBoolean(getString(R.string.show_pro_version_key), false);
          editor.apply();
      }
      // Alerts fire only when the load status changed since the previous state, so a repeated
      // eNoPOIs or eNetworkError does not show the same dialog again.
      if(((LoadStatus)DataModel.getInstance().getLoadState().current) != ((LoadStatus)DataModel.getInstance().getLoadState().previous)) {
        if(((LoadStatus)DataModel.getInstance().getLoadState().current) == LoadStatus.eNoPOIs) {
          DialogUtils.showAlert(this, R.string.info, R.string.empty_poi_list);
        } else if(((LoadStatus)DataModel.getInstance().getLoadState().current) == LoadStatus.eNetworkError) {
          DialogUtils.showAlert(this, R.string.error, R.string.fetch_error);
        }
      }
    }
  }

  public final void startGeocoding(String address) {
    // The task is stored before the dialog appears, so a save or destroy that follows can already
    // see it.
    geocodingTask = (GeocodingTask)new GeocodingTask(this, address, this).execute(new Void[0]);

    // An indeterminate, cancelable dialog; cancelling goes to SearchCancelListener.
    progressDialog = ProgressDialog.show(this, "", String.format(getString(R.string.searching_at_address), address), true, true);
    progressDialog.setCancelable(true);
    progressDialog.setOnCancelListener(new SearchCancelListener(this));
  }

  @Override
  public final void onDataChanged(ChangeDetail changeDetail) {
    // Refreshes every view that depends on DataModel. loadInterstitialAd does nothing here once an
    // ad was already loaded in this consent flow.
    updateTitle();
    NavigationView navView = findViewById(R.id.navView);
    navView.setCheckedItem(DataModel.getInstance().currentState.locationSource == LocationSource.eUserLocation ? R.id.menu_drawer_search_near_location : R.id.menu_drawer_search_at_address);
    updateSearchItemVisibility();
    updateDrawerHeader();
    loadInterstitialAd();
  }

  public final void searchAddress(String address)  {
    // Base users see the interstitial, if one has loaded, before the lookup starts.
    if(BillingManager.getInstance().getFeatureLevel() == FEATURE_LEVEL_BASE && interstitialAd != null) {
      interstitialAd.show(this);
    }
    startGeocoding(address);
    // Collapsing runs onMenuItemActionCollapse, which clears the query and hides the keyboard.
    searchMenuItem.collapseActionView();
  }

  public final void updateTitle() {
    String title = DataModel.getInstance().currentState.locationSource == LocationSource.eUserLocation ? getString(R.string.nearby) : getString(R.string.at_address);
    // The accuracy is only shown for a location fix that is at most five minutes old
    if(DataModel.getInstance().currentState.locationSource == LocationSource.eUserLocation && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.show_accuracy_key), false) && DataModel.getInstance().hasUserLocation() && System.currentTimeMillis() <= DataModel.getInstance().getUserLocation().location.getTime() + 300000L) {
      String accuracyString = DistanceFormatter.formatAccuracy(this, DataModel.getInstance().getUserLocation().location.getAccuracy());
      title = title + " (" + accuracyString + ")";
    }

    ActionBar actionBar = getSupportActionBar();
    if(actionBar != null) {
      actionBar.setTitle(title);
      String subTitle = null;
      // 300000 ms is five minutes. In address search mode the address is shown whatever the fix's
      // age; for the user's own location it is shown only if the fix is at most five minutes old.
      // A six-minute-old own-location fix gets no subtitle. An empty address becomes null, which
      // removes the subtitle line.
      if(DataModel.getInstance().hasUserLocation() && (System.currentTimeMillis() <= DataModel.getInstance().getUserLocation().location.getTime() + 300000L || DataModel.getInstance().currentState.locationSource == LocationSource.eSearchLocation)) {
        subTitle = DataModel.getInstance().getUserLocation().address.toText();
        if(subTitle.equals("")) {
          subTitle = null;
        }
      }

      actionBar.setSubtitle(subTitle);
    }
  }

  @Override
  public final void onOrientationChanged(float offset) {
  }

  @Override
  public final void onResume() {
    super.onResume();

    MapPlaceholderView mapPlaceholderView = new MapPlaceholderView(this);
    // The changelog appears only when the parent package of the stored version differs from that
    // of the current one, a version was stored before (the stored version is not empty), and the
    // changelog setting is on.
    if(!PackageNames.getParentPackage(mapPlaceholderView.storedVersion).equals(PackageNames.getParentPackage(mapPlaceholderView.currentVersion)) && !mapPlaceholderView.storedVersion.isEmpty() && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.show_changelog_key), true)) {
      AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

      dlgAlert.setTitle(getString(R.string.changelog_title)).setView(mapPlaceholderView.createView()).setCancelable(false).setPositiveButton(getString(R.string.ok),
              new ChangelogOkListener());

      dlgAlert.create().show();
    }

    // Paired with the removal in onPause, so data callbacks reach only a resumed activity.
    DataModel.getInstance().listeners.add(this);
    // Refreshes purchases so the feature level used just below is current.
    BillingManager.getInstance().queryPurchases();
    updateTitle();
    updateDrawerHeader();
    updateSearchItemVisibility();
    loadInterstitialAd();
  }

  @Override
  public final void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    // A pending or running task counts as unfinished. Only then are the flag and address saved for
    // onCreate to restart.
    if(geocodingTask != null && geocodingTask.getStatus() != AsyncTask.Status.FINISHED) {
      bundle.putBoolean("geoCodingActive", true);
      bundle.putString("geoCodingAddress", geocodingTask.address);
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();

    // Only a running task is cancelled; passing true interrupts its worker thread.
    if(geocodingTask != null && geocodingTask.getStatus() == AsyncTask.Status.RUNNING) {
      geocodingTask.cancel(true);
      geocodingTask = null;
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 7771 carries speech recognizer results; the first entry is appended to whatever was
    // already typed, and the keyboard is shown again.
    if(requestCode == 7771) {
      if (resultCode == RESULT_OK) {
        ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (!text.isEmpty()) {
          AutoCompleteTextView searchInput = searchMenuItem.getActionView().findViewById(R.id.searchTextView);

          searchInput.append(text.get(0));
          searchInput.post(new ShowKeyboardRunnable(this, searchInput));
        }
      }
    } else if(requestCode == 7777) {
      if (resultCode == RESULT_OK) {
        Snackbar.make(findViewById(R.id.mainCoordLayout), R.string.report_successful, Snackbar.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    // Paired with the add in onResume.
    DataModel.getInstance().listeners.remove(this);
    if(progressMenuItem != null) {
      progressMenuItem.setVisible(false);
    }
  }

  @Override
  public final void onStart() {
    super.onStart();
    // Paired with the removal in onStop, so feature level callbacks arrive only while the activity
    // is started.
    BillingManager.getInstance().listeners.add(this);
  }

  @Override
  public final void onStop() {
    super.onStop();
    BillingManager.getInstance().listeners.remove(this);
  }

  @Override
  public final void onFeatureLevelChanged(ChangeType changeType) {
    // The thank-you alert appears only for a change caused by a purchase; other feature level
    // changes only refresh the drawer and the ads.
    if(changeType == ChangeType.eChangeAfterPurchase) {
      DialogUtils.showAlert(this, R.string.thanks, R.string.thank_you_for_purchasing_pro);
    }
    updateDrawerHeader();
    loadInterstitialAd();
  }

  public final void updateSearchItemVisibility() {
    // Called before the menu exists from onResume and onDataChanged, hence the null check. The
    // item shows only in address search mode.
    if(searchMenuItem != null) {
      boolean showSearchItem = DataModel.getInstance().currentState.locationSource == LocationSource.eSearchLocation;
      searchMenuItem.setVisible(showSearchItem);
    }
  }

  public final void loadInterstitialAd() {
    LinearLayout adViewLayout = findViewById(R.id.adViewLinearLayout);
    // Pro users lose the whole ad area. Every other level keeps it visible, though only the base
    // level loads ads into it.
    adViewLayout.setVisibility(BillingManager.getInstance().getFeatureLevel() == FEATURE_LEVEL_PRO ? View.GONE : View.VISIBLE);
    TextView adTextView = findViewById(R.id.adTextView);
    if(BillingManager.getInstance().getFeatureLevel() == FEATURE_LEVEL_BASE && !adShown && consentFlowDone) {
      // INVISIBLE keeps the text's space in the layout while the banner takes its place.
      adTextView.setVisibility(View.INVISIBLE);
      final AdView adView = findViewById(R.id.adView);
      adView.setVisibility(View.VISIBLE);

      AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
      AdRequest adRequest = adRequestBuilder.build();
      adView.loadAd(adRequest);

      String adUnitId = getString(R.string.admob_ad_unit_id_interstitial_ad);
      AdRequest.Builder interstitialAdRequestBuilder = new AdRequest.Builder();
      AdRequest request = interstitialAdRequestBuilder.build();
      // The loaded interstitial is delivered to InterstitialAdLoadCallback. adShown then blocks
      // further loads until the next consent flow resets it.
      InterstitialAd.load(this, adUnitId, request, new InterstitialAdLoadCallback(this));
      adShown = true;
    }
  }

  public final void updateDrawerHeader() {
    NavigationView navigationView = findViewById(R.id.navView);
    MenuItem menuItem = navigationView.getMenu().findItem(R.id.menu_drawer_pro_info);
    // The pro info entry is offered to everyone who is not pro.
    menuItem.setVisible(BillingManager.getInstance().getFeatureLevel() != FEATURE_LEVEL_PRO);

    TextView textView = navigationView.getHeaderView(0).findViewById(R.id.drawerHeaderSubTitleTextView);
    String versionString = VersionInfo.getVersionLabel(this);
    textView.setText(versionString);
  }

  @Override
  public final void onStateChanged(ServerState serverState) {
    if(progressMenuItem != null) {
      // Any server state change shows the spinner; onSourceChanged and onPause hide it again.
      progressMenuItem.setVisible(true);
    }
    if(serverState == ServerState.eSwitchedServer) {
      Snackbar.make(findViewById(R.id.mainCoordLayout), R.string.switching_server, 5000).show();
    }
  }

  /**
   * The search item's expand listener; ShowKeyboardOnExpandRunnable reaches the activity through it.
   */
  public abstract class SearchExpandListener implements MenuItem.OnActionExpandListener {
    public final AppMainActivity activity = AppMainActivity.this;
  }

  /**
   * Supplies the list and map fragments to the pager; in landscape their widths are fractions of
   * the screen that add up to 1.
   */
  public final class MainPagerAdapter extends FragmentPagerAdapter {
    public MainPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final float getPageWidth(int position) {
      float f = 1.0F;
      if(CarAppUtils.isLandscape(AppMainActivity.this)) {
        float fract = getResources().getDimension(R.dimen.list_fragment_width) / (float)getResources().getDisplayMetrics().widthPixels;
        fract = Math.min(fract, 0.5F);
        return position == 0 ? fract : f - fract;
      } else {
        return f;
      }
    }

    @Override
    public final int getCount() {
      return 2;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
      int label = position == 0 ? R.string.list : R.string.map;
      return getString(label);
    }

    @Override
    public final Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment manager does not already hold the
        // page's fragment, so a new instance is made per missing page.
        return (position == 0) ? new PoiListFragment() : new PoiMapFragment2();
    }
  }

  /**
   * The adapter's contents are the predictions list rather than ArrayAdapter's own storage, so
   * getCount, getItem and getView all read predictions. predictions stays null until
   * publishResults stores a non-empty result.
   */
  public final class AutocompleteAdapter extends ArrayAdapter {
    public final PlacesClient placesClient;
    public final Context context;
    public final AppMainActivity activity = AppMainActivity.this;
    public List<AutocompletePrediction> predictions;

    public AutocompleteAdapter(Context context) {
      super(context, R.layout.layout_list_item_autocomplete);
      this.context = context;
      this.placesClient = Places.createClient(context);
    }

    @Override
    public final int getCount() {
      return predictions.size();
    }

    @Override
    public final Object getItem(int i) {
      // The filter turns the picked item into text with toString, so this full prediction text is
      // what the search field shows after a pick.
      return predictions.get(i).getFullText(null).toString();
    }

    @Override
    public final Filter getFilter() {
      Filter filter = new Filter() {
        @Override
        public final FilterResults performFiltering(CharSequence searchString) {
          FilterResults filterResults = new FilterResults();
          List<AutocompletePrediction> filterData = new ArrayList<>();
          if(searchString != null) {
            String searchText = searchString.toString();
            // Only geocode-type predictions are requested. For the two named package families,
            // results are also limited to Germany ("de").
            FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder().setTypeFilter(TypeFilter.GEOCODE);
            if (context.getPackageName().contains("cashgrouplocator") || context.getPackageName().contains("cashpoollocator")) {
              builder.setCountry("de");
            }
            FindAutocompletePredictionsRequest request = builder.setQuery(searchText).build();
            Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);
            // Reset so that a failed or timed-out request reports no data instead of an empty
            // placeholder list.
            filterData = null;
            try {
              Tasks.await(task, 5, TimeUnit.SECONDS);
              FindAutocompletePredictionsResponse result = task.getResult();
              filterData = result.getAutocompletePredictions();
            } catch (ExecutionException e) {
            } catch (InterruptedException e) {
            } catch (RuntimeExecutionException e) {
            } catch (TimeoutException e) {
            }
          }

          filterResults.values = filterData;
          if(filterData != null) {
            filterResults.count = filterData.size();
          } else {
            filterResults.count = 0;
          }
          return filterResults;
        }

        @Override
        public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
          // An empty result keeps the previous predictions but invalidates the list, so the
          // dropdown does not show them.
          if (filterResults != null && filterResults.count > 0) {
            predictions = ((List<AutocompletePrediction>)filterResults.values);
            notifyDataSetChanged();
          } else {
            notifyDataSetInvalidated();
          }
        }
      };
      return filter;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      AutocompletePrediction prediction = predictions.get(position);
      String fullText = prediction.getFullText(null).toString();

      View view = convertView;
      if (convertView == null) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.layout_list_item_autocomplete, parent, false);
      }
      LinearLayout linearLayout = view.findViewById(R.id.autoCompleteTextViewLinearLayout);
      TextView autocompleteTextView = view.findViewById(R.id.autoCompleteTextView);
      ImageView autocompleteImageView = view.findViewById(R.id.autoCompleteImageView);

      autocompleteTextView.setText(fullText);
      // Tapping the row goes to SuggestionClickListener with the full text, while tapping the icon
      // puts that text into the search field through SuggestionFillListener.
      linearLayout.setOnClickListener(new SuggestionClickListener(this, fullText));
      AutoCompleteTextView searchInput = searchMenuItem.getActionView().findViewById(R.id.searchTextView);
      autocompleteImageView.setOnClickListener(new SuggestionFillListener(searchInput, fullText));

      return view;
    }
  }
}
