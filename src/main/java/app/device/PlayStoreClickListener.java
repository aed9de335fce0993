package app.device;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.car.app.CarAppUtils;

import de.alratia.pharmacylocator.R;

/**
 * Listener, der die Seite der Anwendung bei Google Play öffnet.
 */
public final class PlayStoreClickListener implements View.OnClickListener {

    /**
     * Referenz auf die aufrufende Activity.
     */
    public final Activity activity;

    /**
     * Erzeuge eine Instanz.
     *
     * @param activity die aufrufende Activity
     */
    public PlayStoreClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View x) {
        Intent browseIntent = new Intent(Intent.ACTION_VIEW);
        // The target comes from the link_to_google_play string resource, and the clicked view is
        // ignored.
        browseIntent.setData(Uri.parse(activity.getString(R.string.link_to_google_play)));
        CarAppUtils.startActivitySafely(activity, browseIntent);
    }
}
