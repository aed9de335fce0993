/*
 * Search button handler for AppMainActivity. With text in the input, it runs searchAddress on that
 * text. With an empty input and speech enabled, it starts a speech recognizer whose result comes
 * back to the activity. With an empty input and speech disabled, the click does nothing.
 */
package app.location;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.pharmacylocator.R;

public final class SearchClickListener implements View.OnClickListener {

    public final AppMainActivity activity;
    public final AutoCompleteTextView searchInput;
    public final boolean speechEnabled;

    public SearchClickListener(AppMainActivity activity2,
                               AutoCompleteTextView input, boolean isEnabled) {
        this.activity = activity2;
        this.searchInput = input;
        this.speechEnabled = isEnabled;
    }

    @Override
    public void onClick(final View view) {
        final AppMainActivity activity = this.activity;
        String query = searchInput.getText().toString();
        // The text is used as typed, so a string of only spaces counts as non-empty and is
        // searched.
        if (!query.isEmpty()) {
            activity.searchAddress(query);
        } else if (this.speechEnabled) {
            final String packageName;
            Class<? extends AppMainActivity> theClass
                    = activity.getClass();
            // Class.getPackage can return null; an empty string is then sent as the calling
            // package.
            Package pack = theClass.getPackage();
            if (pack != null) {
                packageName = pack.getName();
            } else {
                packageName = "";
            }
            Intent recIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, packageName);
            recIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.talk_now));
            recIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL
                    , RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
            recIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
            // The recognizer's result reaches the activity's onActivityResult with request code
            // 7771, and at most five candidates were requested above.
            activity.startActivityForResult(recIntent, 7771);
        }
    }
}
