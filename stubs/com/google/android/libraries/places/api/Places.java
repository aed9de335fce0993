// Stand-in for the Google Places SDK, com.google.android.libraries.places.api.Places: there is no Places server;
// the client answers autocomplete requests from the small gazetteer file stubs/stubserver/data/gazetteer.csv
// (lines "full text;country code;latitude;longitude"), on a worker thread as the real client does. Only the members
// the app calls.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class Places {

    /** The real service answers with at most five predictions. */
    private static final int MAX_PREDICTIONS = 5;
    private static final Path GAZETTEER = Paths.get("stubs", "stubserver", "data", "gazetteer.csv");
    private static final Executor WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "places");
        thread.setDaemon(true);
        return thread;
    });

    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        apiKey = key;
    }

    /** As in the real SDK, a client can only be created after initialize. */
    public static synchronized PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return request -> Tasks.call(WORKER, () -> FindAutocompletePredictionsResponse.newInstance(find(request)));
    }

    /** Entries of the requested country whose words start with the words of the query, in file order. */
    private static List<AutocompletePrediction> find(FindAutocompletePredictionsRequest request) throws IOException {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String[] queryWords = words(request.getQuery());
        if (queryWords.length == 0 || request.getTypeFilter() == TypeFilter.ESTABLISHMENT) {
            return predictions; // the gazetteer holds places and addresses, no establishments
        }
        for (String line : Files.readAllLines(GAZETTEER, StandardCharsets.UTF_8)) {
            String[] fields = line.split(";");
            if (fields.length < 2 || (request.getCountry() != null && !request.getCountry().equalsIgnoreCase(fields[1]))) {
                continue;
            }
            if (matches(words(fields[0]), queryWords) && predictions.size() < MAX_PREDICTIONS) {
                predictions.add(new AutocompletePrediction(fields[0]));
            }
        }
        return predictions;
    }

    private static boolean matches(String[] textWords, String[] queryWords) {
        for (String queryWord : queryWords) {
            boolean found = false;
            for (String textWord : textWords) {
                found |= textWord.startsWith(queryWord);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static String[] words(String text) {
        String trimmed = text == null ? "" : text.toLowerCase(Locale.ROOT).trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split("[\\s,]+");
    }
}
