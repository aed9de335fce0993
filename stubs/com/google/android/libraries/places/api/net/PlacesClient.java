// Stand-in for the Google Places SDK, com.google.android.libraries.places.api.net.PlacesClient. Only the members the
// app calls.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {

    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);
}
