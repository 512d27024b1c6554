/*
 * Re-resolves the drawable id of every stored currency from its saved icon name, because integer
 * resource ids can differ between app builds. The job writes the currencies back and refreshes the
 * widgets. When the table is empty, it queues a non-first quote update and reports failure.
 */
package fr.brivoro.currency.rest.jobs;

import android.content.Context;

import androidx.work.WorkerParameters;

import fr.brivoro.currency.CurrencyApplication;
import fr.brivoro.currency.dao.CurrencyDatabase;
import fr.brivoro.currency.model.Currency;
import fr.brivoro.currency.model.PreferencesPrefs;

import app.currency.core.utils.WidgetRefresher;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Job updating currency icons
 */
public class UpdateIconJob extends GenericJob {

    public static final int DEFAULT_INDEX = 0;

    public UpdateIconJob(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // reset last interstitial date
        PreferencesPrefs.get(CurrencyApplication.instance.getApplicationContext()).putLastInterstitial(0L);

        // Update icons
        List<Currency> currencies = CurrencyDatabase.getDatabase().getCurrencyDao().getAll();
        if (CollectionUtils.isNotEmpty(currencies)) {
            // update country icons
            for (Currency currency : currencies) {
                if (StringUtils.isNotBlank(currency.getIconName())) {
                    // A currency whose named drawable no longer exists gets id 0; a blank name
                    // leaves the old id unchanged.
                    currency.setIcon(getApplicationContext().getResources().getIdentifier(currency.getIconName(), "drawable", getApplicationContext().getPackageName()));
                }
            }
            CurrencyDatabase.getDatabase().getCurrencyDao().insertAll(currencies);
            // update widgets
            WidgetRefresher.refresh();
            return Result.success();
        } else {
            // Failure stops WorkManager from retrying this job, and the queued quote update is
            // what fills the table.
            QuoteUpdateJob.scheduleUpdate(false);
            return Result.failure();
        }
    }
}
