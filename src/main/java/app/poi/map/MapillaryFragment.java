/*
 * Shows a street-level Mapillary image for the POI passed in the "poi" argument bundle.
 * onViewCreated sets up the WebView and starts a background task. That task finds the tile
 * covering the POI, fetches it from the Mapillary API and parses an image id from it. Back on the
 * main thread, the progress bar is hidden. The screen then either loads a raw HTML viewer template
 * filled with that id or shows the empty view. The options menu item and the contribute button
 * both open the FAQ.
 */
package app.poi.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import app.tiles.MapillaryTiles;
import androidx.car.app.CarAppUtils;
import androidx.fragment.app.Fragment;

import app.device.ResourceUtils;
import logging.ErrorLogger;
import app.parsing.MapillaryParser;
import app.poi.Place2;
import app.tiles.MapillaryRequest;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.alratia.pharmacylocator.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MapillaryFragment extends Fragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the contribute menu item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.contribute) {
            CarAppUtils.openFaq(requireContext());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled","StaticFieldLeak"})
    public final void onViewCreated(final View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        final WebView webView = v.findViewById(R.id.mapillaryWebView);
        final WebSettings s = webView.getSettings();
        // The viewer page loaded later runs in this WebView, so JavaScript and DOM storage are
        // enabled before anything is loaded.
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);

        ((Button) v.findViewById(R.id.mapillaryContributeButton)).setOnClickListener(new ContributeClickListener(this));

        final Place2 poi = Place2.fromBundle(requireArguments().getBundle("poi"));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String urlString = null;
                HttpURLConnection urlConnection = null;
                // ID starts empty, so any IOException leaves it empty and onPostExecute then shows
                // the empty view instead of the viewer.
                String ID = "";
                try {
                    MapillaryRequest request = MapillaryTiles.tileAt(poi.fix.location);
                    // The URL is the API base followed by zoom/x/y of the tile and the access
                    // token as a query parameter. context comes from the field set in
                    // onPreExecute.
                    urlString = (context.getString(R.string.mapillary_api_base_url)
                            + request.zoom + "/" + request.x + "/" + request.y
                            + "?access_token=" + context.getString(R.string.mapillary_api_access_token));
                    // The connection is wrapped by Firebase Performance instrumentation before the
                    // response is read.
                    urlConnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(urlString).openConnection());
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    // The parser receives the request and the POI as well as the stream, so it can
                    // choose an image relative to the tile and the POI location.
                    ID = MapillaryParser.parseImageId(in, request, poi);
                } catch (IOException e) {
                    ErrorLogger.getInstance().logException(e);
                    // The error stream is logged only when a connection was opened, because the
                    // failure may occur before one exists.
                    if (urlConnection != null)
                        ErrorLogger.getInstance().logErrorStream(urlConnection.getErrorStream());
                } finally {
                    // The connection is disconnected whether parsing succeeded or failed.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }
                return ID;
            }

            // This field is filled in onPreExecute on the main thread, before doInBackground runs,
            // so the background code can read strings from it.
            Context context;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                context = getContext();
            }

            @Override
            protected void onPostExecute(String ID) {
                super.onPostExecute(ID);
                // The progress bar is hidden in both outcomes before the result is shown.
                v.findViewById(R.id.mapillaryProgressBar).setVisibility(View.GONE);
                if (!ID.isEmpty()) {
                    String mapillary = ResourceUtils.readRawResource(context, R.raw.mapillary_viewer);
                    // Both placeholders in the template are replaced before loading, so the page
                    // receives the image id and the same access token as the API call.
                    mapillary = mapillary.replace("$imageID$", ID).replace("$accessToken$", context.getString(R.string.mapillary_api_access_token));
                    webView.loadData(mapillary, "text/html", "UTF-8");
                    webView.setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.mapillaryEmptyView).setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_mapillary, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_mapillary, container, false);
    }
}
