/*
 * Runs the quote sync that the application schedules at start against a MockWebServer on the
 * loopback port of R.string.quote_server_url. serve has to be called before awaitRun so the
 * scheduled run finds the server; a test that never calls it leaves the port closed. The success
 * test checks the request's query, which quotes are kept, their derived fields, the default sides,
 * the sync time and the favorites; the failure tests expect a retry that writes nothing. tearDown
 * stops the server, freeing the port, and resets the app singletons.
 */
package fr.brivoro.currency.rest.jobs;

import static fr.brivoro.currency.AppTestSupport.awaitRun;
import static fr.brivoro.currency.AppTestSupport.currency;
import static fr.brivoro.currency.AppTestSupport.offMainThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import androidx.work.WorkInfo;

import com.currency.converter.china.R;

import fr.brivoro.currency.AppTestSupport;
import fr.brivoro.currency.CurrencyApplication;
import fr.brivoro.currency.dao.CurrencyDatabase;
import fr.brivoro.currency.model.Currency;
import fr.brivoro.currency.model.Favorite;
import fr.brivoro.currency.model.PreferencesPrefs;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuoteUpdateJobTest {

    /**
     * One server per test instance; tearDown shuts it down so the next test can bind the same
     * port.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        AppTestSupport.reset();
    }

    /**
     * Answer every request on the port of R.string.quote_server_url
     */
    private void serve(MockResponse response) throws Exception {
        // The same response is returned for any path and query, so a repeated request gets it too.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return response;
            }
        });
        // HttpUrl gives the scheme's default port when the configured URL names none, so the
        // server binds wherever the app's client will connect.
        server.start(InetAddress.getLoopbackAddress(), HttpUrl.get(CurrencyApplication.instance.getString(R.string.quote_server_url)).port());
    }

    /**
     * Values are joined into the JSON without escaping, so they must not contain quotes or
     * backslashes.
     */
    private static String quote(String code, String name, String price, String type) {
        return "{\"code\":\"" + code + "\",\"name\":\"" + name + "\",\"symbol\":\"" + code + "\",\"price\":\""
                + price + "\",\"type\":\"" + type + "\"}";
    }

    @Test
    public void firstStartStoresQuotesAndDefaults() throws Exception {
        CurrencyDatabase database = CurrencyDatabase.getDatabase();
        offMainThread(() -> {
            // Stored before the sync: RUB, which also gets a favorite, and OLD, which does not;
            // the test expects RUB to be kept and OLD removed though neither is in the answer.
            database.getCurrencyDao().insertAll(Arrays.asList(currency("RUB", "Ruble", "78"), currency("OLD", "Gone", "1")));
            Favorite ruble = new Favorite();
            ruble.setCode("RUB");
            database.getFavoriteDao().insertAll(Collections.singletonList(ruble));
            return null;
        });
        serve(new MockResponse().setBody("{\"list\":[" + String.join(",",
                quote("USD", "US Dollar", "1", "FIAT"), quote("EUR", "Euro", "0.86", "FIAT"),
                quote("CNY", "Chinese Yuan", "7.07", "FIAT"), quote("JPY", "Yen japonés", "155.3", "FIAT"),
                // rejected: an unknown code, a blank name, a quote with no flag
                quote("XYZ", "Unknown", "2", "FIAT"), quote("GBP", " ", "0.75", "FIAT"),
                quote("BTC", "Bitcoin", "0.000011", "CRYPTO")) + "]}"));

        // The application's first start has scheduled the sync
        assertEquals(WorkInfo.State.SUCCEEDED, awaitRun("QUOTE_UPDATE").getState());

        // The first recorded request; the test expects language en, country US and app version 85.
        HttpUrl request = server.takeRequest().getRequestUrl();
        assertEquals("en", request.queryParameter("lang"));
        assertEquals("US", request.queryParameter("country"));
        assertEquals("85", request.queryParameter("version"));
        Map<String, Currency> stored = new HashMap<>();
        for (Currency currency : offMainThread(() -> database.getCurrencyDao().getAll())) {
            stored.put(currency.getCode(), currency);
        }
        // The four accepted quotes plus the kept RUB; the three rejected quotes are absent.
        assertEquals(new HashSet<>(Arrays.asList("USD", "EUR", "CNY", "JPY", "RUB")), stored.keySet());
        Currency dollar = stored.get("USD");
        assertEquals(R.drawable.flag_us, dollar.getIcon());
        assertEquals("flag_us", dollar.getIconName());
        assertTrue(dollar.getCountries(), dollar.getCountries().contains("united states"));
        // Dollar amounts get two decimals, yen none.
        assertEquals(2, dollar.getNbDecimal());
        assertEquals(R.drawable.flag_eu, stored.get("EUR").getIcon());
        assertEquals("flag_eu", stored.get("EUR").getIconName());
        // The stored accent-free name drops the accent from the received name.
        assertEquals("Yen japones", stored.get("JPY").getNameWithoutAccent());
        assertEquals(0, stored.get("JPY").getNbDecimal());

        PreferencesPrefs prefs = PreferencesPrefs.get(CurrencyApplication.instance);
        // The first sync sets the default sides, dollar left and yuan right.
        assertEquals("USD", prefs.getCurrencyLeft());
        assertEquals("CNY", prefs.getCurrencyRight());
        // The sync is expected to write a last_sync time; zero is the fallback when it is missing.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(CurrencyApplication.instance).getLong("last_sync", 0) > 0);
        // The favorites after the first sync, in this order, with the pre-existing RUB last.
        assertEquals(Arrays.asList("CNY", "EUR", "USD", "GBP", "JPY", "CHF", "RUB"),
                offMainThread(() -> database.getFavoriteDao().getBuilt()));
    }

    /**
     * A retry shows as ENQUEUED with one attempt made; the database stays empty and no left
     * currency is stored.
     */
    private static void assertRetriedWithNothingStored(WorkInfo run) throws Exception {
        assertEquals(WorkInfo.State.ENQUEUED, run.getState());
        assertEquals(1, run.getRunAttemptCount());
        assertEquals(0, (int) offMainThread(() -> CurrencyDatabase.getDatabase().getCurrencyDao().getAll().size()));
        assertNull(PreferencesPrefs.get(CurrencyApplication.instance).getCurrencyLeft());
    }

    @Test
    public void errorAnswerRetries() throws Exception {
        // An HTTP 500 error is expected to be retried, not treated as success.
        serve(new MockResponse().setResponseCode(500).setBody("down"));
        assertRetriedWithNothingStored(awaitRun("QUOTE_UPDATE"));
    }

    @Test
    public void noServerRetries() throws Exception {
        // serve is never called, so nothing listens on the port and the request fails.
        assertRetriedWithNothingStored(awaitRun("QUOTE_UPDATE"));
    }
}
