package fr.brivoro.currency;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.currency.converter.china.R;

import fr.brivoro.currency.dao.CurrencyDatabase;
import fr.brivoro.currency.model.Currency;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's background work under Robolectric
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * A stored currency showing the EU flag
     */
    public static Currency currency(String code, String name, String price) {
        // The symbol always equals the code, the flag is always the EU one and the decimals are
        // always two, so the tests vary only code, name and price.
        Currency currency = new Currency();
        currency.setCode(code);
        currency.setName(name);
        currency.setPrice(price);
        currency.setSymbol(code);
        currency.setIcon(R.drawable.flag_eu);
        currency.setNbDecimal(2);
        return currency;
    }

    /**
     * Run a call on a background thread, as the database requires
     */
    public static <T> T offMainThread(Callable<T> call) throws Exception {
        // Each call gets its own thread, shut down in finally. get() waits for the call, and
        // rethrows its failure wrapped in ExecutionException.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(call).get();
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Run the main looper until the condition holds
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // This fails the test after 30 seconds. The 20 ms pause between idles lets WorkManager and
        // database threads progress.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Marks the active network as having internet and as validated, then replays that to every
     * registered callback.
     */
    private static void validateNetwork() {
        ConnectivityManager manager = CurrencyApplication.instance.getSystemService(ConnectivityManager.class);
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(network, capabilities);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(network, capabilities);
        }
    }

    /**
     * Wait until a run of the work with this tag ends (succeeded, failed, or set to retry)
     */
    public static WorkInfo awaitRun(String tag) throws Exception {
        WorkInfo[] info = new WorkInfo[1];
        idleUntil(() -> {
            // WorkManager's network constraint waits for a validated network, which the host
            // reports only when told; its callback may register at any time, so it is told again
            validateNetwork();
            try {
                List<WorkInfo> infos = WorkManager.getInstance(CurrencyApplication.instance).getWorkInfosByTag(tag).get();
                // Only the first work with the tag is looked at.
                info[0] = infos.isEmpty() ? null : infos.get(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // ENQUEUED with an attempt already made also counts as a finished run, because a run
            // that asked for a retry goes back to ENQUEUED instead of a finished state.
            return info[0] != null && (info[0].getState().isFinished()
                    || info[0].getState() == WorkInfo.State.ENQUEUED && info[0].getRunAttemptCount() > 0);
        });
        return info[0];
    }

    /**
     * The app's singletons outlive a test under Robolectric: drop them, so that the next test's
     * application starts anew
     */
    public static void reset() throws Exception {
        // Cancel and wait while the old WorkManager still exists, so no work of this test runs
        // into the next.
        WorkManager.getInstance(CurrencyApplication.instance).cancelAllWork().getResult().get();
        for (String instance : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            // These field names belong to WorkManager's internals. If they are renamed,
            // getDeclaredField throws NoSuchFieldException.
            Field workManager = WorkManagerImpl.class.getDeclaredField(instance);
            workManager.setAccessible(true);
            workManager.set(null, null);
        }
        if (CurrencyDatabase.sInstance != null) {
            // Closed before it is dropped, so the next test opens the database file anew.
            CurrencyDatabase.sInstance.close();
            CurrencyDatabase.sInstance = null;
        }
    }
}
