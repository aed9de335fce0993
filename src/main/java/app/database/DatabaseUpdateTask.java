/*
 * A manual update (mode 2) first shows a progress dialog, and cancelling that dialog cancels the
 * task. doInBackground then sends the stored version, and on a full answer replaces every row of
 * pois inside one transaction. It saves the new version and date only when the run was not
 * cancelled. Success, failure and cancellation all end in finish, which releases runningTask,
 * closes the dialog and refreshes the preference's summary. A successful run also reloads the data
 * model.
 */
package app.database;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.config.DataModel;
import app.device.PreferenceUtils;
import app.location.DialogButtonListener;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import database.PoiDatabase;

import de.alratia.osmlocator.base.preferences.DBUpdatePreference;
import de.alratia.pharmacylocator.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import logging.ErrorLogger;

/**
 * Downloads the cash builds' POI database into PoiDatabase's table pois and stores the update date and
 * version. Mode 1 is the automatic update (LocationActivity), mode 2 the manual one (DBUpdatePreference),
 * which shows its progress and refreshes the preference's summary. The server answers 204 when the stored
 * version is current, and otherwise a first line "version TAB V" and one tab-separated line per place
 * (name, street, city, postalCode, info, lat, lon).
 */
@SuppressLint("StaticFieldLeak")
public final class DatabaseUpdateTask extends AsyncTask<Void, Void, Boolean> {

    /** The last started update, null once it has ended. */
    public static AsyncTask runningTask;

    public final Context context;
    public final int mode;
    public final DBUpdatePreference preference;
    public ProgressDialog progressDialog;

    public DatabaseUpdateTask(Context context, int mode, DBUpdatePreference preference) {
        this.context = context;
        this.mode = mode;
        this.preference = preference;
    }

    @Override
    public void onPreExecute() {
        if (mode == 2) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.db_update_running));
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                    new DialogButtonListener(1));
            // cancel(true) interrupts the worker; the read loop sees isCancelled and stops, and
            // the transaction is then rolled back.
            progressDialog.setOnCancelListener(dialog -> cancel(true));
            progressDialog.show();
        }
    }

    @Override
    public Boolean doInBackground(Void... unused) {
        HttpURLConnection urlConnection = null;
        try {
            // The stored version goes to the server so that it can answer 204 when nothing
            // changed.
            int version = PreferenceUtils.getDbVersion(context);
            URL url = new URL(context.getString(R.string.poi_database_url) + "?version=" + version);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),
                        StandardCharsets.UTF_8));
                // For a header "version\t7", index 1 gives 7. A missing header makes readLine
                // return null, and a header without a tab fails the index; both throw
                // RuntimeExceptions that are caught below and give false.
                version = Integer.parseInt(reader.readLine().split("\t")[1]);
                SQLiteDatabase database = PoiDatabase.getInstance().database;
                // The old rows stay unless the whole download went in.
                database.beginTransaction();
                try {
                    // The delete runs inside the transaction, so a rollback brings the old rows
                    // back.
                    database.delete("pois", null, null);
                    String[] columns = {"name", "street", "city", "postalCode", "info"};
                    String line;
                    while ((line = reader.readLine()) != null && !isCancelled()) {
                        // Limit -1 keeps empty fields. A line with fewer than seven fields or a
                        // bad coordinate throws, and the whole import is rolled back.
                        String[] fields = line.split("\t", -1);
                        ContentValues values = new ContentValues();
                        for (int i = 0; i < columns.length; i++) {
                            values.put(columns[i], fields[i]);
                        }
                        values.put("lat", Double.parseDouble(fields[5]));
                        values.put("lon", Double.parseDouble(fields[6]));
                        database.insertOrThrow("pois", null, values);
                    }
                    // A cancelled loop leaves the transaction unmarked, so endTransaction undoes
                    // the delete and the partial inserts.
                    if (!isCancelled()) {
                        database.setTransactionSuccessful();
                    }
                } finally {
                    database.endTransaction();
                }
            } else if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT) {
                throw new IOException("HTTP " + urlConnection.getResponseCode());
            }
            // This is checked again so that a cancelled run never saves a version or date.
            if (isCancelled()) {
                return false;
            }
            // The version is saved only after the commit, so a failed download asks for the same
            // old version next time.
            PreferenceUtils.saveDbVersion(context, version);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong(context.getString(R.string.db_update_date), System.currentTimeMillis()).apply();
            return true;
        } catch (IOException | RuntimeException e) {
            ErrorLogger.getInstance().log(e);
            if (urlConnection != null) {
                ErrorLogger.getInstance().logErrorStream(urlConnection.getErrorStream());
            }
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(Boolean updated) {
        // finish runs first, so the dialog is gone before the failure toast appears.
        finish();
        if (updated) {
            // the places shown were read before the update
            DataModel.getInstance().reloadIfNeeded();
        } else if (mode == 2) {
            Toast.makeText(context, R.string.db_update_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancelled(Boolean updated) {
        finish();
    }

    public void finish() {
        // The field is cleared only while it still refers to this task, so a newer update started
        // meanwhile stays registered.
        if (runningTask == this) {
            runningTask = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (preference != null) {
            // The summary is refreshed on every outcome, including cancellation.
            preference.updateSummary();
        }
    }
}
