package app.log;

import android.content.Context;
import android.content.Intent;

import androidx.car.app.CarAppUtils;
import androidx.preference.Preference;

import app.device.VersionInfo;

import de.alratia.pharmacylocator.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import logging.ErrorLogger;

/**
 * Click on "send log" (SendLogPreference): collects the app's log of this run (the log buffer is cleared at
 * start-up; ErrorLogger writes the errors into it) and hands it to an e-mail app.
 */
public final class LogSender implements Preference.OnPreferenceClickListener {
    public final Context context;

    public LogSender(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        StringBuilder log = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    log.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            // the mail then tells that the log could not be read
            ErrorLogger.getInstance().log(e);
            log.append(e);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + VersionInfo.getVersionLabel(context));
        intent.putExtra(Intent.EXTRA_TEXT, log.toString());
        CarAppUtils.startActivitySafely(context, Intent.createChooser(intent, context.getString(R.string.send_log_title)));
        return true;
    }
}
