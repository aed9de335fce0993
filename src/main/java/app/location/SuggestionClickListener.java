/*
 * Click handler for an autocomplete suggestion. It runs the query captured when the listener was
 * built through searchAddress on the activity the adapter holds, without touching the text field.
 */
package app.location;

import android.view.View;

import de.alratia.osmlocator.base.activities.AppMainActivity;

public final class SuggestionClickListener implements View.OnClickListener {

    public final AppMainActivity.AutocompleteAdapter holder;
    public final String query;

    public SuggestionClickListener(AppMainActivity.AutocompleteAdapter holder2,
                                   String query2) {
        this.holder = holder2;
        this.query = query2;
    }

    @Override
    public void onClick(View view) {
        final AppMainActivity.AutocompleteAdapter holder = this.holder;
        final String query = this.query;
        final AppMainActivity activity = holder.activity;
        activity.searchAddress(query);
    }
}
