/*
 * Sends error text to the Android log at error level under one tag; every public method ends in
 * one of the two log overloads, and throwables are written as their full stack trace.
 */
package logging;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Schreibt Fehler in das Systemprotokoll, aus dem sie der Protokollversand (LogSender) später liest.
 */
public final class ErrorLogger {

    public static ErrorLogger instance;

    private final String tag;

    public ErrorLogger(Context context) {
        // The package name is the tag of every entry this logger writes.
        tag = context.getPackageName();
    }

    public static ErrorLogger getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.e(tag, message);
    }

    public void log(Throwable e) {
        Log.e(tag, Log.getStackTraceString(e));
    }

    public void logError(String message) {
        log(message);
    }

    public void logError(Throwable e) {
        log(e);
    }

    public void logException(Throwable e) {
        log(e);
    }

    public void recordException(Throwable e) {
        log(e);
    }

    public void report(Throwable e) {
        log(e);
    }

    public void record(Throwable e) {
        log(e);
    }

    public void recordStream(InputStream stream) {
        logErrorStream(stream);
    }

    /** Protokolliert den Fehlertext, den ein Server mitgeschickt hat. */
    public void logErrorStream(InputStream stream) {
        // A null stream logs nothing, not even an empty entry.
        if (stream == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = in.readLine()) != null) {
                // Each line keeps a trailing newline, so two lines "a" and "b" are logged as
                // "a\nb\n".
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read failure is logged, and the text read up to that point is still logged after
            // it.
            log(e);
        }
        log(builder.toString());
    }
}
