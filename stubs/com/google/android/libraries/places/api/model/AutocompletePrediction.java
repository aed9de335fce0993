// Stand-in for the Google Places SDK, com.google.android.libraries.places.api.model.AutocompletePrediction: one
// suggestion of an autocomplete answer. Only the members the app calls; matched parts are not styled.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final String fullText;

    public AutocompletePrediction(String fullText) {
        this.fullText = fullText;
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return new SpannableString(fullText);
    }
}
