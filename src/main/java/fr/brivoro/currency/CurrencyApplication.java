/*
 * Stores the application in static fields for code that has no Context. On start it schedules the
 * quote sync, passing true when no left currency is stored yet; otherwise it also queues a
 * one-time UpdateIconJob. WorkManager gets a default configuration from this class.
 */
package fr.brivoro.currency;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import fr.brivoro.currency.model.PreferencesPrefs;
import fr.brivoro.currency.rest.jobs.QuoteUpdateJob;
import fr.brivoro.currency.rest.jobs.UpdateIconJob;

/**
 * Application: schedules the quote sync on start
 */
public class CurrencyApplication extends Application implements Configuration.Provider {

    public static CurrencyApplication instance;

    public static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The load tasks and WidgetRefresher read instance, so it must be set before any of them
        // runs.
        instance = this;
        sContext = getApplicationContext();
        // No left currency is stored until the first sync succeeded
        if (PreferencesPrefs.get(this).getCurrencyLeft() == null) {
            QuoteUpdateJob.scheduleUpdate(true);
        } else {
            QuoteUpdateJob.scheduleUpdate(false);
            WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(UpdateIconJob.class));
        }
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Builds the configuration with no options set, so WorkManager uses its defaults.
        return new Configuration.Builder().build();
    }
}
