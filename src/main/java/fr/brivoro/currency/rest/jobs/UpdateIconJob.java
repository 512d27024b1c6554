package fr.brivoro.currency.rest.jobs;

import android.content.Context;

import androidx.work.WorkerParameters;

import fr.brivoro.currency.CurrencyApplication;
import fr.brivoro.currency.dao.CurrencyDatabase;
import fr.brivoro.currency.model.Currency;
import fr.brivoro.currency.model.PreferencesPrefs;

import app.currency.core.utils.WidgetRefresher;

import java.util.List;

/**
 * Job updating currency icons
 */
public class UpdateIconJob extends GenericJob {

    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }

    public UpdateIconJob(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // reset last interstitial date
        PreferencesPrefs.get(CurrencyApplication.instance.getApplicationContext()).putLastInterstitial(0L);

        // Update icons
        List<Currency> currencies = CurrencyDatabase.getInstance().currencyDao().getAll();
        if (m.a.a.a.a.a(currencies)) {
            // update country icons
            for (Currency currency : currencies) {
                // Drawable ids can change between builds, so the stored icon id is looked up again
                // from the stored name.
                if (m.a.a.c.c_2.c(currency.getIconName())) {
                    currency.setIcon(getApplicationContext().getResources().getIdentifier(currency.getIconName(), "drawable", getApplicationContext().getPackageName()));
                }
            }
            CurrencyDatabase.getInstance().currencyDao().insertAll(currencies);
            // update widgets
            WidgetRefresher.refresh();
            return Result.success();
        } else {
            // With no stored currencies there is nothing to update; a normal, non-first quote sync
            // is queued and this job reports failure.
            QuoteUpdateJob.scheduleUpdate(false);
            return Result.failure();
        }
    }
}
