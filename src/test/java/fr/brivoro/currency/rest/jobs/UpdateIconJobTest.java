/*
 * Checks the icon refresh job. A later start of the application, with a currency stored whose icon
 * is only known by name, is expected to run the job, which writes the drawable id back from the
 * name and resets the interstitial time. Run with no currencies stored, the job is expected to
 * fail and enqueue a fresh quote sync.
 */
package fr.brivoro.currency.rest.jobs;

import static fr.brivoro.currency.AppTestSupport.awaitRun;
import static fr.brivoro.currency.AppTestSupport.currency;
import static fr.brivoro.currency.AppTestSupport.offMainThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.currency.converter.china.R;

import fr.brivoro.currency.AppTestSupport;
import fr.brivoro.currency.CurrencyApplication;
import fr.brivoro.currency.dao.CurrencyDatabase;
import fr.brivoro.currency.model.Currency;
import fr.brivoro.currency.model.PreferencesPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UpdateIconJobTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void laterStartRewritesIconsFromTheirNames() throws Exception {
        Currency dollar = currency("USD", "US Dollar", "1");
        // The stored icon id is zeroed and only the name kept, so a correct id afterwards can only
        // come from the name.
        dollar.setIcon(0);
        dollar.setIconName("flag_us");
        offMainThread(() -> {
            CurrencyDatabase.getDatabase().getCurrencyDao().insertAll(Collections.singletonList(dollar));
            return null;
        });
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CurrencyApplication.instance);
        // Expected to be reset to 0 by this start.
        preferences.edit().putLong("last_interstitial", 5L).apply();
        // A stored left currency stands for a sync already done.
        PreferencesPrefs.get(CurrencyApplication.instance).putCurrencyLeft("USD");

        // A start after the first sync refreshes the icons
        CurrencyApplication.instance.onCreate();
        // WorkManager tags each request with its worker class name, so the class name finds this
        // run.
        assertEquals(WorkInfo.State.SUCCEEDED, awaitRun(UpdateIconJob.class.getName()).getState());
        assertEquals(R.drawable.flag_us, offMainThread(() -> CurrencyDatabase.getDatabase().getCurrencyDao().findByCode("USD")).getIcon());
        assertEquals(0L, preferences.getLong("last_interstitial", -1));
    }

    @Test
    public void withoutCurrenciesSchedulesSyncAndFails() throws Exception {
        // The application's first start has already enqueued the unique QUOTE_UPDATE work; its id
        // is kept for comparison.
        UUID startSync = WorkManager.getInstance(CurrencyApplication.instance).getWorkInfosForUniqueWork("QUOTE_UPDATE").get().get(0).getId();
        WorkManager.getInstance(CurrencyApplication.instance).enqueue(OneTimeWorkRequest.from(UpdateIconJob.class));
        assertEquals(WorkInfo.State.FAILED, awaitRun(UpdateIconJob.class.getName()).getState());
        UUID sync = WorkManager.getInstance(CurrencyApplication.instance).getWorkInfosForUniqueWork("QUOTE_UPDATE").get().get(0).getId();
        // A different id means the failing job enqueued a new QUOTE_UPDATE request in place of the
        // first one.
        assertNotEquals(startSync, sync);
    }
}
