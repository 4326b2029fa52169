/*
 * A process-wide singleton that reports analytics events and writes timestamped log lines.
 * writeEvent sends an Event to Firebase Analytics as a one-entry bundle under a fixed event name,
 * and to Yandex Metrica. writeLog formats a line and prints it to logcat, reports error-level
 * lines to Crashlytics, and appends every line to a file in the external storage root named after
 * the app. The Object and Throwable overloads both funnel into the Class-based writeLog.
 */
package com.drametia.clgsgdr.logger;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.drametia.clgsgdr.Application;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class Logger {

    private static final String LOG_TAG = "#CLEANER";
    private static final String EVENT_TAG = "user_action_event";

    private static final Logger instance = new Logger();

    /**
     * The path is fixed at construction, and the file itself is only created on the first write.
     */
    private File logFile;

    public static Logger get() { synchronized (instance) { return instance;} }

    private Logger() {
        logFile = new File(
                String.format(Locale.US, "%s%s%s.log", Environment.getExternalStorageDirectory().getAbsolutePath(),
                        File.separator, Application.appName)
        );
    }

    public void writeEvent(Context context, Event event) {
        EventLogAction eventLogAction = event.get();

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        // The bundle key is the category and the value is the sub-type, for example "main_menu" →
        // "boost".
        bundle.putString(eventLogAction.type, eventLogAction.subType);

        firebaseAnalytics.logEvent(EVENT_TAG, bundle);

        // Yandex Metrica receives the action's string form instead of the bundle.
        YandexMetrica.reportEvent(event.get().toString());
    }

    public void writeLog(Class requester, LogLevel lvl, String log) {

        // A new formatter on each call, because SimpleDateFormat is not thread-safe and writeLog
        // also runs from the uncaught-exception handler on any thread.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);

        // Builds a bracketed header of time, simple class name and level separated by tabs,
        // followed by the text, e.g. "[<time>\tActivityMain\tWARNING] Trying to pop back…".
        final String message = String.format(
                Locale.US, "[%s\t%s\t%s] %s",
                dateFormat.format(new Date(System.currentTimeMillis())),
                requester.getSimpleName(),
                lvl.name(),
                log
        );

        Log.d(LOG_TAG, message);

        // Wrapped in a RuntimeException so that Crashlytics records a non-fatal report carrying
        // this message.
        if (lvl == LogLevel.ERROR || lvl == LogLevel.UNCAUGHT) {
            Crashlytics.logException(new RuntimeException(message));
        }

        try {

            // If the file is missing and cannot be created, the line stays in logcat (and
            // Crashlytics) only.
            if (!logFile.exists() && !logFile.createNewFile()) {
                Log.e(LOG_TAG, "Could not create log file");
                return;
            }

            // Opened in append mode and closed after each line, so lines accumulate across calls
            // and none stay buffered.
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(message + "\n");
            }
        }
        catch (IOException e) { e.printStackTrace(); }

    }

    public void writeLog(Object requester, LogLevel lvl, String log) {
        writeLog(requester.getClass(), lvl, log);
    }

    /**
     * The Throwable becomes its localized message ("null" if it has none) followed by a newline
     * and the stack frames joined on one bracketed line by Arrays.toString.
     */
    public void writeLog(Object requester, LogLevel lvl, Throwable throwable) {
        writeLog(requester.getClass(), lvl, String.format(
                Locale.US, "%s\n%s", throwable.getLocalizedMessage(),
                Arrays.toString(throwable.getStackTrace())
        ));
    }
}
