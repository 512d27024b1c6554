package fr.brivoro.currency;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Waits on the app's background work under Robolectric
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Run the main looper until the condition holds
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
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
     * Wait until a run of the unique work ends, and give its state
     */
    public static WorkInfo awaitRun(String uniqueWork) throws Exception {
        WorkInfo[] info = new WorkInfo[1];
        idleUntil(() -> {
            // WorkManager's network constraint waits for a validated network, which the host
            // reports only when told; its callback may register at any time, so it is told again
            validateNetwork();
            try {
                List<WorkInfo> infos = WorkManager.getInstance(CurrencyApplication.instance).getWorkInfosForUniqueWork(uniqueWork).get();
                info[0] = infos.isEmpty() ? null : infos.get(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return info[0] != null && (info[0].getState().isFinished()
                    || info[0].getState() == WorkInfo.State.ENQUEUED && info[0].getRunAttemptCount() > 0);
        });
        return info[0];
    }
}
