/*
 * The report URL is read when the task is built. doInBackground POSTs the form-encoded fields, and
 * onPostExecute hands the result to the screen on the main thread. Any 2xx status counts as
 * accepted. Other statuses log the server's error stream, and I/O errors are logged; both end in
 * false.
 */
package app.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.report.ReportCallback;

import de.alratia.pharmacylocator.R;

import logging.ErrorLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one report (app, reason id and message) to the report server as a form POST and tells the
 * screen whether it was accepted.
 */
public final class ReportTask extends AsyncTask<Void, Void, Boolean> {

    public final ReportCallback callback;
    public final String url;
    public final String appName;
    public final String category;
    public final String message;

    /**
     * The intersection bound lets a single argument supply both the URL resource and the callback.
     */
    public <T extends Context & ReportCallback> ReportTask(T screen, String appName, String category, String message) {
        this.callback = screen;
        this.url = screen.getString(R.string.report_url);
        this.appName = appName;
        this.category = category;
        this.message = message;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Uri.Builder percent-encodes each value, so the encoded query is ready to use as the
        // body, e.g. "app=A&category=2&message=a%20b".
        String body = new Uri.Builder()
                .appendQueryParameter("app", appName)
                .appendQueryParameter("category", category)
                .appendQueryParameter("message", message)
                .build().getEncodedQuery();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Integer division accepts 200 to 299, e.g. 201 gives 2.
            if (code / 100 == 2) {
                return true;
            }
            ErrorLogger.getInstance().logErrorStream(connection.getErrorStream());
        } catch (IOException e) {
            ErrorLogger.getInstance().log(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The callback is the screen passed in; it is called on every outcome, with false for any
        // failure.
        callback.onReportSent(success);
    }
}
