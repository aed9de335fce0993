/*
 * Keeps two place-loading states, one for the device's own position and one for a searched
 * position, and a shared key whose source field picks which state the screens show. Setting a
 * location stores it in its state and starts an AsyncTask that loads places for it, either from a
 * local database or from web queries. The task trims the places to the top entries, stores them
 * with a load status in that state, and then tells the registered listeners. The same object feeds
 * the map's my-location layer with the shown origin. It also turns magnetometer and accelerometer
 * readings into a compass azimuth for the listeners.
 */
package app.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.perf.PerformanceInitializerProvider;
import app.poi.ChangeDetail;
import app.poi.LoadStatus;
import app.poi.LocationSource;
import app.poi.Place2;
import app.poi.PlaceAddress;
import app.poi.PlaceSource;
import app.poi.PlaceFix;
import app.poi.PlaceKey;
import app.poi.ServerState;
import app.billing.BillingManager;
import app.device.PackageNames;
import app.device.PreferenceUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import database.PoiDatabase;

import de.alratia.pharmacylocator.R;

import support.IntEnums;

import geocoding.LocationDataListener;
import geocoding.ReverseLookupTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeSet;

import logging.ErrorLogger;

import com.google.android.gms.maps.LocationSource.OnLocationChangedListener;

import maps.GmsLocationReceiver;
import maps.LocationReceiver;

import mapsmodel.RemoteCallException;

import osm.OsmParserListener;
import osm.OsmPlacesParser;
import osm.OsmPoiParser;
import osm.OsmSearchParser;

import uk.recurse.geocoding.reverse.Country;
import uk.recurse.geocoding.reverse.ReverseGeocoder;

/**
 * Serves three callbacks: sensor events for the compass, address results from reverse lookups, and
 * activation of the map's location source.
 */
public final class DataModel implements SensorEventListener, LocationDataListener, LocationReceiver {

    /**
     * The shared model. getInstance throws while this is null, and every task's onPreExecute goes
     * through getInstance, so this must be assigned before any load starts.
     */
    @SuppressLint("StaticFieldLeak")
    public static DataModel instance;

    public final Context context;

    public final SensorManager sensorManager;
    /**
     * Latest raw readings, copied on each event. Each stays null until its sensor has reported
     * once, and no azimuth is computed before both are set.
     */
    public float[] accelerometerValues, magneticValues;

    /**
     * Buffers reused on every sensor event: two 3x3 matrices, and the azimuth, pitch and roll
     * output.
     */
    public final float[] rotationMatrix = new float[9], inclinationMatrix = new float[9], orientation = new float[3];

    /**
     * One state per source. Each state holds the origin (location), the shown places (pois), the
     * full loaded list (allPois), the origin of the last server load (previousLocation), this
     * run's status (configProvider) and the status it replaced (sessionManagerProvider).
     */
    public final PerformanceInitializerProvider userLocationState, searchLocationState;
    /**
     * sensorsRegistered is set by registerSensors and is true only when both the magnetic and the
     * accelerometer registrations were accepted.
     */
    public boolean sensorsRegistered, locationPending;

    /**
     * Receivers of data, source, server-state and orientation changes. Each notify loop walks this
     * list synchronously on the calling thread.
     */
    public final ArrayList<DataModelListener> listeners;

    /**
     * Set while the map's my-location layer is active and null otherwise. While it is null,
     * notifyLocation sends nothing.
     */
    public LocationReceiver.Callback locationListener;

    /**
     * The running load for each source. A user-location load is not started while userLocationTask
     * is non-null, whereas a running searchTask is cancelled and replaced. Each task's
     * onPostExecute sets its own field back to null.
     */
    public PoiLoadTask userLocationTask, searchTask;
    /**
     * The shared key. Its source picks the shown state, and setState increments its index on every
     * call, even when the source is unchanged.
     */
    public final PlaceKey state;
    /** The same key as {@link #state}, under the name the map and list pages read. */
    public final PlaceKey currentKey;
    /**
     * The state of the current source, the same as currentState(); setState keeps it.
     */
    public PerformanceInitializerProvider currentState;

    /**
     * Minimum and maximum per extras key over the last non-null result any task handled. Because
     * both sources write it, it reflects whichever task finished last.
     */
    public final HashMap<String, Pair<Double, Double>> attributeRanges;

    /**
     * Starts on the user-location source with both states empty, no tasks, no map listener and no
     * sensors registered.
     */
    public DataModel(@NonNull Context context) {

        this.context = context;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        userLocationState = new PerformanceInitializerProvider(LocationSource.eUserLocation);
        searchLocationState = new PerformanceInitializerProvider(LocationSource.eSearchLocation);
        sensorsRegistered = locationPending = false;

        userLocationTask = searchTask = null;
        listeners = new ArrayList<>();

        locationListener = null;
        state = new PlaceKey(0, LocationSource.eUserLocation);
        currentKey = state;
        currentState = userLocationState;
        attributeRanges = new HashMap<>();
    }

    /**
     * Gives access to the shared model and fails fast with IllegalArgumentException while instance
     * is unset.
     */
    public static DataModel getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("DataModel.initInstance() must be called before DataModel.getInstance()");
        }
        return instance;
    }



    /**
     * A loadData call for the user location is dropped while a load is already running;
     * UserLocationTask.onPostExecute later reloads if a better fix came in. A search is restarted
     * instead: AsyncTask calls onCancelled rather than onPostExecute for the cancelled task, so
     * the newest search origin wins. The chosen state needs a non-null location, since the task
     * reads origin.location.
     */
    public void loadData(LocationSource source) {
        if (source == LocationSource.eUserLocation) {
            if (userLocationTask == null) {
                (userLocationTask = new UserLocationTask(context)).execute();
            }
        } else {
            if (searchTask != null) {
                searchTask.cancel(true);
            }
            (searchTask = new PoiSearchTask(context)).execute();
        }
    }

    /**
     * A fix reaches the map only if a map listener is attached, the fix is non-null and the source
     * is the shown one; updates for a hidden source are dropped. The cast relies on activate
     * storing a GmsLocationReceiver. A RemoteException from the map is rethrown unchecked as
     * RemoteCallException.
     */
    public void notifyLocation(@NonNull LocationSource source, @Nullable PlaceFix fix) {
        if (locationListener != null && state.source == source && fix != null) {
            Location location = fix.location;
            GmsLocationReceiver receiver = (GmsLocationReceiver) locationListener;
            try {
                receiver.delegate.updateLocation(location);
            } catch (RemoteException e) {
                throw new RemoteCallException(e);
            }
        }
    }

    /** The map's my-location layer starts: it gets the current origin now and each new one later. */
    @Override
    public void activate(@NonNull OnLocationChangedListener listener) {
        locationListener = new GmsLocationReceiver(listener);
        // getUserLocation returns the shown state's origin, so while the search source is active
        // the map receives the search position.
        notifyLocation(state.source, getUserLocation());
    }

    @Override
    public void deactivate() {
        // From now on notifyLocation sends nothing until activate attaches a new listener.
        locationListener = null;
    }

    /** An origin's new address changes the title (full change), a place's only its row. */
    @Override
    public void onAddressChanged(@NonNull PlaceFix fix) {
        // Compared by reference, so only the exact fix objects stored as origins count as a full
        // change. A place fix with an equal address still yields a details change.
        notifyListeners(fix == userLocationState.location || fix == searchLocationState.location ? ChangeDetail.eFullChange : ChangeDetail.eDetailsChange);
    }

    /**
     * Listeners run in registration order on the caller's thread. The tasks call this from
     * onPostExecute and onProgressUpdate, which AsyncTask runs on the main thread.
     */
    public void notifyListeners(@NonNull ChangeDetail change) {
        for (DataModelListener listener : listeners) {
            listener.onDataChanged(change);
        }
    }

    /**
     * Refreshes each source that already has an origin. A source without one is skipped, because
     * its task would read a null origin.
     */
    public void reloadIfNeeded() {
        if (userLocationState.location != null) {
            loadData(LocationSource.eUserLocation);
        }
        if (searchLocationState.location != null) {
            loadData(LocationSource.eSearchLocation);
        }
    }

    /**
     * Any source other than eUserLocation maps to the search state.
     */
    public PerformanceInitializerProvider currentState() {
        return state.source == LocationSource.eUserLocation ?
                userLocationState : searchLocationState;
    }

    /**
     * The current source's load status and the one its last run replaced.
     */
    public LoadState getLoadState() {
        PerformanceInitializerProvider current = currentState();
        // configProvider is this run's status. sessionManagerProvider is the status that
        // handleResult moved aside before setting a new one.
        return new LoadState(current.configProvider, current.sessionManagerProvider);
    }

    /**
     * An immutable pair of statuses. The fields are typed Object, so readers cast them to use
     * them.
     */
    public static final class LoadState {
        public final Object current, previous;

        public LoadState(Object current, Object previous) {
            this.current = current;
            this.previous = previous;
        }
    }

    /**
     * The order of steps matters. The origin is stored, the places cleared and both statuses reset
     * before setState, so the listeners setState notifies see an empty search state with unknown
     * status. loadData then starts a task whose onPreExecute reads this origin. With reverse true,
     * a lookup fills the address and reports back through onAddressChanged.
     */
    public void setSearchLocation(@NonNull PlaceFix location, boolean reverse) {
        // 1. update search state
        if (reverse) {
            new ReverseLookupTask(context, location, this).execute();
        }
        searchLocationState.location = location;
        ((ArrayList<Place2>) searchLocationState.pois).clear();

        // 2. update current state
        LocationSource source = LocationSource.eSearchLocation;
        // Resetting the previous status as well means getLoadState reports no earlier result for
        // the new search.
        searchLocationState.configProvider = searchLocationState.sessionManagerProvider = LoadStatus.eUnknown;

        setState(source);

        // 3. load POIs for current state
        loadData(source);
    }

    public void setUserLocation(@NonNull PlaceFix location) {
        // Fixes that isBetterThan rejects against the stored fix are ignored; the stored fix is
        // null at the first call.
        if (location.isBetterThan((PlaceFix) userLocationState.location)) {
            // A better fix less than 100 m from the old one takes a flagged copy of the old
            // address, so an address shows before the new lookup returns. For example, a new fix
            // 60 m away copies the old address, while one 150 m away keeps its own.
            if (userLocationState.location != null && location.location.distanceTo(((PlaceFix) userLocationState.location).location) < 100) {
                location.address = new PlaceAddress(((PlaceFix) userLocationState.location).address);
                location.address.flagged = true;
            }
            // Only the first fix sends a full change here. Later fixes change the screen when
            // their load finishes.
            boolean full = userLocationState.location == null;
            userLocationState.location = location;

            new ReverseLookupTask(context, location, this).execute();
            if (full) {
                notifyListeners(ChangeDetail.eFullChange);
            }
            LocationSource source = LocationSource.eUserLocation;
            // This reaches the map only while the user-location source is shown.
            notifyLocation(source, location);
            loadData(source);
        }
    }


    /**
     * Switches the shown state. currentState is refreshed before the map and the listeners are
     * told, so both read the new state.
     */
    public void setState(@NonNull LocationSource source) {
        state.source = source;
        state.index++;
        currentState = currentState();

        notifyLocation(source, getUserLocation());
        notifyListeners(ChangeDetail.eFullChange);
    }

    public void registerSensors() {
        // On a watch, no compass sensors are registered.
        if (PackageNames.isWatch(context)) {
            sensorsRegistered = false;
        } else {
            // The magnetic sensor is registered first, and the accelerometer is tried only if that
            // registration succeeded.
            sensorsRegistered = sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
            // the accelerometer is only needed when the magnetic sensor is available
            if (sensorsRegistered && !sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI)) {
                sensorsRegistered = false;
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The arrays are cloned because the framework may reuse a SensorEvent's values array
            // for later events.
            accelerometerValues = event.values.clone();
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values.clone();
        }
        if (accelerometerValues != null && magneticValues != null) {
            // getRotationMatrix returns false when gravity is too weak to define an orientation,
            // for example in free fall, and then no update is sent.
            if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues, magneticValues)) {
                SensorManager.getOrientation(rotationMatrix, orientation);
                // Azimuth in radians, from -π to π, about the device's z axis. Listeners receive
                // radians, not degrees.
                float azimuth = orientation[0];
                for (DataModelListener listener : listeners) {
                    listener.onOrientationChanged(azimuth);
                }
            }
        }
    }

    /**
     * Accuracy changes are ignored, and readings are used as they arrive.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Returns the shown state's origin, which is the search position while the search source is
     * active.
     */
    public PlaceFix getUserLocation() {
        return (PlaceFix) currentState().location;
    }

    /**
     * Returns the shown state's live list, not a copy. handleResult replaces it by reference, and
     * setSearchLocation clears it in place.
     */
    public ArrayList<Place2> getPois() {
        return (ArrayList<Place2>) currentState().pois;
    }

    public boolean hasUserLocation() {
        return getUserLocation() != null;
    }

    /**
     * True only when an origin exists and the shown list has at least one place.
     */
    public boolean hasPois() {
        return getUserLocation() != null && !getPois().isEmpty();
    }

    /**
     * A non-static inner class, because the tasks write the model's fields. onPreExecute captures
     * the origin on the main thread, doInBackground loads, and each subclass's onPostExecute
     * passes the result to handleResult, which stores it and notifies.
     */
    @SuppressLint("StaticFieldLeak")
    public abstract class PoiLoadTask extends AsyncTask<Void, ServerState, ArrayList<Place2>> implements OsmParserListener {

        public final Context context;
        /**
         * A snapshot of the state's location at start. Later setUserLocation calls replace the
         * state's location but not this, which lets UserLocationTask detect a newer fix.
         */
        public PlaceFix origin;
        /**
         * True if this task's source was the shown one when it started. Only then are server-state
         * and source-change events sent.
         */
        public boolean userSearch;

        /**
         * The state this task reads and writes; each subclass returns one fixed state.
         */
        public abstract PerformanceInitializerProvider getState();

        public PoiLoadTask(Context context) {
            this.context = context;
        }

        /**
         * Removes from src every place within 50 m of any place in dst and appends the rest, so
         * src is changed too. For example, with dst holding A and src holding B (30 m from A) and
         * C (200 m from all), dst becomes A, C. The work grows with the size of src times the size
         * of dst.
         */
        public static void mergeLists(ArrayList<Place2> dst, ArrayList<Place2> src) {
            Iterator<Place2> it = src.iterator();
            while (it.hasNext()) {
                Place2 p = it.next();
                for (Place2 q: dst) {
                    if (p.fix.location.distanceTo(q.fix.location) < 50) {
                        it.remove();
                        break;
                    }
                }
            }
            dst.addAll(src);
        }

        /**
         * config picks the query. Only config 1 gets explicit 10 s connect and 15 s read timeouts;
         * the others keep the connection's defaults. Any IOException is logged with the error body
         * and returns null, which callers treat as a signal to try the next option.
         */
        public ArrayList<Place2> loadFromServer(int config) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(PoiQueryUrls.osmQuery(context, origin.location, config));
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                if (config == 1) {
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(15000);
                }
                // The parser receives this task as its OsmParserListener.
                OsmPoiParser parser = new OsmPoiParser(context, origin, this);
                return parser.parse(new BufferedInputStream(urlConnection.getInputStream()));
            } catch (IOException e) {
                ErrorLogger.getInstance().recordException(e);
                if (urlConnection != null) {
                    ErrorLogger.getInstance().recordStream(urlConnection.getErrorStream());
                }
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        /**
         * Follows the same pattern as loadFromServer for a language-specific search, with default
         * timeouts, and returns null on IOException.
         */
        public ArrayList<Place2> loadPoisByLanguage(@NonNull String language) {
            HttpURLConnection urlConnection = null;

            try {
                final URL url = new URL(PoiQueryUrls.knowledgeSearch(context, origin.location, language));
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                return new OsmSearchParser(context, origin, language, this).parse(
                        new BufferedInputStream(urlConnection.getInputStream()));
            } catch (IOException e) {
                ErrorLogger.getInstance().log(e);
                if (urlConnection != null) {
                    ErrorLogger.getInstance().logErrorStream(urlConnection.getErrorStream());
                }
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        /**
         * Sorts the state's full list in place by Place2's natural order, then keeps at most
         * getMaxCount entries. Under a package name containing "aroundme", places are first
         * filtered by the preference flag of the slot their icon key maps to; unmapped keys are
         * dropped. For example, with a maximum of 20 and 35 places passing, the first 20 in sorted
         * order are kept.
         */
        public ArrayList<Place2> getTopPois() {
            ArrayList<Place2> pois = (ArrayList<Place2>) getState().allPois;
            Collections.sort(pois);
            ArrayList<Place2> sublist;
            if (context.getPackageName().contains("aroundme")) {
                boolean[] flags = PreferenceUtils.getFilterStates(context);
                ArrayList<Place2> list = new ArrayList<>();
                for (Place2 place : pois) {
                    int index = -1;
                    switch (place.source.iconKey) {
                        case "attraction":
                            index = 1;
                            break;

                        case "bakery":
                            index = 2;
                            break;

                        case "camping":
                            index = 3;
                            break;

                        case "church":
                            index = 4;
                            break;

                        case "ff":
                            index = 5;
                            break;

                        case "fuel":
                            index = 6;
                            break;

                        case "history":
                            index = 7;
                            break;

                        case "hotel":
                            index = 8;
                            break;

                        case "parking":
                            index = 9;
                            break;

                        case "pharmacy":
                            index = 10;
                            break;

                        case "playground":
                            index = 11;
                            break;

                        case "restaurant":
                            index = 12;
                            break;

                        case "shop":
                            index = 13;
                            break;

                        case "toilet":
                            index = 14;
                            break;

                        case "atm":
                            index = 0;
                            break;
                    }

                    // The -1 check skips unmapped keys before flags is indexed, and flags must
                    // hold at least 15 entries for the slots used above.
                    if (index != -1 && flags[index]) {
                        list.add(place);
                    }
                }
                // Copies the subList view, so the result does not share storage with list.
                sublist = new ArrayList<>(list.subList(0, Math.min(list.size(), PreferenceUtils.getMaxCount(context))));

            } else {
                sublist = new ArrayList<>(pois.subList(0, Math.min(pois.size(), PreferenceUtils.getMaxCount(context))));
            }
            return sublist;
        }

        @SuppressLint({"NewApi"})
        @Override
        public ArrayList<Place2> doInBackground(Void... unused) {
            // The local-database branch uses no network. It queries a latitude and longitude box
            // around the origin and returns up to getMaxCount places.
            if (PackageNames.isCashApp(context)) {
                PoiDatabase poiDatabase = PoiDatabase.getInstance();
                // bounding box of about 50 km around the origin
                double lonDelta = 50.0 / (Math.cos(Math.toRadians(origin.location.getLatitude())) * 111.0);
                SQLiteDatabase sqLiteDatabase = poiDatabase.database;
                String[] columns = {"name", "street", "city", "postalCode", "info", "lat", "lon"};
                String[] args = new String[4];
                Location center = origin.location;
                // 0.45045045... equals 50 / 111, the same 50 km expressed in degrees of latitude.
                args[0] = "" + (center.getLatitude() - 0.45045045045045046);
                args[1] = "" + (center.getLatitude() + 0.45045045045045046);
                args[2] = "" + (center.getLongitude() - lonDelta);
                args[3] = "" + (center.getLongitude() + lonDelta);
                // A distinct query with strict bounds, so a row lying exactly on an edge is
                // excluded.
                Cursor cursor = sqLiteDatabase.query(true, "pois", columns, "lat > ? AND lat < ? AND lon > ? AND lon < ?", args, null,
                        null, null, null);
                // TreeSet keeps Place2's natural order and keeps only one of any places that
                // compare equal.
                TreeSet<Place2> places = new TreeSet<>();
                if (cursor != null) {
                    // On an empty cursor, moveToFirst leaves it after the last row, so the loop
                    // body is skipped.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String name = cursor.getString(0);
                        String street = cursor.getString(1);
                        String city = cursor.getString(2);
                        String postalCode = cursor.getString(3);
                        String info = cursor.getString(4);
                        double lat = cursor.getDouble(5);
                        double lon = cursor.getDouble(6);
                        Location location = new Location("db");
                        location.setLatitude(lat);
                        location.setLongitude(lon);
                        PlaceAddress address = new PlaceAddress(street, "", postalCode, city, "de");
                        PlaceFix fix = new PlaceFix(location, address);
                        double distance = center.distanceTo(location);
                        float bearing = center.bearingTo(location);
                        // Every database row gets the same fixed category.
                        PlaceSource category = new PlaceSource(5, "", "default", new Bundle());
                        places.add(new Place2(name, fix, distance, bearing, info, "", "", 1, new Bundle(), category,
                                new ArrayList<>(), new ArrayList<>()));
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                int count = 0;
                for (Place2 place : places) {
                    // Cuts the result at getMaxCount. When the element at position max is reached,
                    // headSet returns everything before it. For example, with a maximum of 3 and
                    // five places, the fourth place gives count 3, so the first three are
                    // returned; with fewer than the maximum, the whole set is returned.
                    if (count++ >= PreferenceUtils.getMaxCount(poiDatabase.context)) {
                        return new ArrayList<>(places.headSet(place));
                    }
                }
                return new ArrayList<>(places);
            }

            // Recomputes distance and bearing from the current origin, so the top list is
            // re-ranked without a network call.
            for (Place2 place : (ArrayList<Place2>) getState().allPois) {
                place.distance = origin.location.distanceTo(place.fix.location);
                place.bearing = origin.location.bearingTo(place.fix.location);
            }
            ArrayList<Place2> topPOIs = getTopPois();

            PlaceFix previousLocation = (PlaceFix) getState().previousLocation;
            // A server load runs when no earlier load exists, or when the origin moved more than
            // 5000 m and either no top place exists or the move plus the last top place's distance
            // exceeds the search radius resource. For example, with a radius of 10000, a move of
            // 6000 and a last place at 3000 give 9000, so no load; a last place at 5000 gives
            // 11000, so a load runs. Moves of 5000 m or less skip the server.
            boolean loadPOIs = previousLocation == null || (
                    previousLocation.location.distanceTo(origin.location) > 5000 &&
                            (topPOIs.isEmpty() || previousLocation.location.distanceTo(origin.location) +
                                    topPOIs.get(topPOIs.size() - 1).distance > Integer.parseInt(context.getString(R.string.osm_max_search_radius))));
            if (loadPOIs) {
                publishProgress(ServerState.eStarted);
                ArrayList<Place2> list1, list2;

                // Tries the device language, then the first language of the country at the origin
                // from an offline reverse geocoder if it differs. Device-language places win
                // within 50 m. English is tried only when neither list arrived and neither
                // language was English; an empty device language skips its own query.
                if (PackageNames.isKnowledgeApp(context)) {
                    String lang1 = "", lang2, language = Locale.getDefault().getLanguage();
                    list1 = (!language.isEmpty()) ? loadPoisByLanguage(language) : null;
                    LatLng latLng = origin.toLatLng();
                    Optional<Country> country = new ReverseGeocoder().getCountry(latLng.latitude, latLng.longitude);
                    if (country.isPresent()) {
                        List<Locale> locales = country.get().locales();
                        if (!locales.isEmpty()) {
                            lang1 = locales.get(0).getLanguage();
                        }
                    }
                    list2 = (!lang1.isEmpty() && !lang1.equals(language)) ? loadPoisByLanguage(lang1) : null;
                    if (list1 != null && list2 != null) {
                        mergeLists(list1, list2);
                    } else if (list1 == null && list2 != null) {
                        list1 = list2;
                    }
                    if (list1 == null && !language.equalsIgnoreCase("en") && !lang1.equalsIgnoreCase("en")) {
                        lang2 = "en";
                        list1 = loadPoisByLanguage(lang2);
                    }
                } else {
                    // Tries configs 1, 2 and 3 in turn, telling listeners at each switch. A
                    // non-null empty list stops the fallback.
                    list1 = loadFromServer(1);
                    if (list1 == null) {
                        publishProgress(ServerState.eSwitchedServer);
                        list1 = loadFromServer(2);
                    }
                    if (list1 == null) {
                        publishProgress(ServerState.eSwitchedServer);
                        list1 = loadFromServer(3);
                    }
                    // The extra nearby search runs only at feature level 2 and when the default
                    // keyword-types resource is non-empty. If it fails, list2 is just null.
                    if (BillingManager.getInstance().getFeatureLevel() == 2 && !context.getString(R.string.places_keyword_types_default).isEmpty()) {
                        HttpURLConnection urlConnection = null;
                        try {
                            final URL url = new URL(PoiQueryUrls.placesNearbySearch(context, origin.location));
                            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                            list2 = new OsmPlacesParser(context, origin, this).parse(new BufferedInputStream(urlConnection.getInputStream()));
                        } catch (IOException e) {
                            ErrorLogger.getInstance().recordException(e);
                            if (urlConnection != null) {
                                ErrorLogger.getInstance().recordStream(urlConnection.getErrorStream());
                            }
                            list2 = null;
                        } finally {
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                        }
                    } else {
                        list2 = null;
                    }

                    // Server places win over nearby-search places within 50 m. If only one source
                    // succeeded, its list is used as is.
                    if (list1 != null && list2 != null) {
                        mergeLists(list1, list2);
                    } else if (list1 == null && list2 != null) {
                        list1 = list2;
                    }

                }

                // Only a successful load moves previousLocation and replaces allPois. On failure,
                // null is returned and the old lists stay, which handleResult turns into a
                // network-error status.
                if (list1 != null) {
                    getState().previousLocation = origin;
                    getState().allPois = list1;
                    topPOIs = getTopPois();
                } else {
                    topPOIs = null;
                }
            }
            return topPOIs;

        }

        /**
         * Lets a parser report progress while doInBackground runs, since publishProgress belongs
         * on the background thread.
         */
        public void showRunning() {
            publishProgress(ServerState.eRunning);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Read on the main thread before the background work starts, so origin stays fixed for
            // the whole run.
            origin = (PlaceFix) getState().location;
            userSearch = getState().locationSource == DataModel.getInstance().state.source;
        }

        /**
         * Moves the current status into the previous slot, then sets eOK, eNoPOIs or
         * eNetworkError. A null result means every request failed and keeps the old places; an
         * empty result means nothing was found.
         */
        public void handleResult(ArrayList<Place2> result) {
            super.onPostExecute(result);
            getState().sessionManagerProvider = (LoadStatus) getState().configProvider;
            if (result != null) {
                getState().pois = result;
                // The ranges are rebuilt only for a non-null result, so a failed load leaves the
                // previous ranges.
                attributeRanges.clear();
                if (!result.isEmpty()) {
                    accumulateRanges(result);

                    for (Place2 place : result) {
                        PlaceFix fix = place.fix;
                        // A place with an incomplete address takes a stored address for the same
                        // coordinates if one exists. Otherwise a reverse lookup starts, and its
                        // answer arrives through onAddressChanged as a details change.
                        if (fix.address.isIncomplete()) {
                            if (PreferenceUtils.hasAddress(context, fix.location.getLatitude(), fix.location.getLongitude())) {
                                fix.address = PreferenceUtils.loadAddress(context, fix.location.getLatitude(), fix.location.getLongitude());
                            } else {
                                new ReverseLookupTask(context, place.fix, DataModel.this).execute();
                            }
                        }
                    }
                    if (context.getPackageName().contains("fuellocator")) {
                        // The origin counts as in Germany if the address's postcode field equals
                        // "de". If that field is empty, a rough box of latitude 47 to 55 and
                        // longitude 5 to 15 with strict bounds decides; latitude 52.5 and
                        // longitude 13.4, for example, fall inside.
                        boolean germany = origin.address.postcode.equalsIgnoreCase("de");
                        if (!germany && origin.address.postcode.equalsIgnoreCase("")) {
                            LatLng latLng = origin.toLatLng();
                            germany = latLng.latitude > 47 && latLng.latitude < 55 &&
                                    latLng.longitude > 5 && latLng.longitude < 15;
                        }
                        if (germany) {
                            for (Place2 fuel : result) {
                                PlaceSource category = fuel.source;
                                int[] ordinals = IntEnums.values(2);
                                String key = BundleKeys.key(3);
                                // start the follow-up task once a place carries the first state
                                if (ordinals[category.extras.getInt(key, 0)] == 1) {
                                    // The break limits each result to one follow-up task, which
                                    // receives the whole list.
                                    new FuelDetailTask(this, result).execute();
                                    break;
                                }
                            }
                        }
                    }
                    getState().configProvider = LoadStatus.eOK;
                } else {
                    getState().configProvider = LoadStatus.eNoPOIs;
                }
            } else {
                getState().configProvider = LoadStatus.eNetworkError;
            }

            // Source-change events follow userSearch as captured at start, even if the shown
            // source has changed since.
            if (userSearch) {
                LocationSource source = (LocationSource) getState().locationSource;
                for (DataModelListener listener : listeners) {
                    listener.onSourceChanged(source);
                }
            }
        }

        @Override
        public void onProgressUpdate(ServerState... values) {
            super.onProgressUpdate(values);
            if (userSearch) {
                ServerState state = values[0];
                for (DataModelListener listener : listeners) {
                    listener.onStateChanged(state);
                }
            }
        }

        /**
         * Widens a per-key (min, max) pair, and the first value seen starts the pair at (value,
         * value); values 3, 7 and 5 for one key give (3, 7). getDouble yields 0.0 for a key
         * holding a non-double, and that 0.0 enters the range.
         */
        public void accumulateRanges(ArrayList<Place2> result) {
            // compute ranges by attribute
            for (Place2 poi : result) {
                for (String key : poi.extras.keySet()) {
                    double value = poi.extras.getDouble(key);

                    Pair<Double, Double> range;
                    if (attributeRanges.containsKey(key)) {
                        range = attributeRanges.get(key);
                    } else {
                        range = new Pair<>(value, value);
                    }
                    Objects.requireNonNull(range);
                    double min = Math.min(range.first, value);
                    range = new Pair<>(min, Math.max(range.second, value));
                    attributeRanges.put(key, range);
                }
            }
        }
    }

    /**
     * Loads for the device position; loadData lets only one run at a time.
     */
    @SuppressLint("StaticFieldLeak")
    public final class UserLocationTask extends PoiLoadTask {

        public UserLocationTask(Context context) {
            super(context);
        }

        @Override
        public void onProgressUpdate(ServerState... values) {
            super.onProgressUpdate(values);
            // When a server load starts and the new origin lies beyond the search radius from the
            // last loaded origin, the shown places are cleared and a full change is sent, so stale
            // places vanish during loading.
            if (values[0] == ServerState.eStarted && userLocationState.previousLocation != null && origin.location.distanceTo(((PlaceFix) userLocationState.previousLocation).location) >
                    Integer.parseInt(context.getString(R.string.osm_max_search_radius))) {
                // clear POIs from previous search
                ((ArrayList<Place2>) userLocationState.pois).clear();
                notifyListeners(ChangeDetail.eFullChange);
            }
        }

        @Override
        public void onPostExecute(ArrayList<Place2> result) {
            super.handleResult(result);

            // The field is cleared first, so the loadData call below can start a new task.
            userLocationTask = null;
            // If a different, better fix arrived while this task ran, a reload starts for it. This
            // happens only after a non-null result and while the user-location source is shown.
            if (result != null && state.source == LocationSource.eUserLocation &&
                    userLocationState.location != null &&
                    userLocationState.location != origin &&
                    ((PlaceFix) userLocationState.location).isBetterThan(origin)) {
                loadData(LocationSource.eUserLocation);
            }
            // The screen is refreshed only when this source is shown, including after a failure,
            // so the error status appears.
            if (state.source == LocationSource.eUserLocation) {
                notifyListeners(ChangeDetail.eFullChange);
            }
        }

        @Override
        public PerformanceInitializerProvider getState() {
            return userLocationState;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final class PoiSearchTask extends PoiLoadTask {

        public PoiSearchTask(Context context) {
            super(context);
        }

        @Override
        public void onPostExecute(ArrayList<Place2> result) {
            super.handleResult(result);

            // The field is cleared so the next search does not cancel a finished task.
            searchTask = null;

            // The full change goes out only while the search source is shown; otherwise the result
            // waits in its state.
            if (state.source == LocationSource.eSearchLocation) {
                notifyListeners(ChangeDetail.eFullChange);
            }
        }

        @Override
        public PerformanceInitializerProvider getState() {
            return searchLocationState;
        }
    }
}
