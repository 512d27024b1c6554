/*
 * Checks the database returned by getDatabase, first on a fresh file and then on a file left at
 * schema version 18. Each test takes the singleton, runs its DAO calls on a background thread
 * through offMainThread, and reads the results back the same way. After each test, tearDown closes
 * and drops the singleton, so the next test opens the file anew rather than reusing a closed
 * connection.
 */
package fr.brivoro.currency.dao;

import static fr.brivoro.currency.AppTestSupport.currency;
import static fr.brivoro.currency.AppTestSupport.offMainThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import fr.brivoro.currency.AppTestSupport;
import fr.brivoro.currency.CurrencyApplication;
import fr.brivoro.currency.model.Currency;
import fr.brivoro.currency.model.Favorite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CurrencyDatabaseTest {

    @After
    public void tearDown() throws Exception {
        // reset cancels all work, clears WorkManager's static instances and closes and nulls the
        // database singleton; without it the next test would get this test's instances.
        AppTestSupport.reset();
    }

    /**
     * Only code and order are set; the test expects getBuilt to list codes by ascending order, so
     * EUR at 2 and USD at 1 come back as USD, EUR.
     */
    private static Favorite favorite(String code, int order) {
        Favorite favorite = new Favorite();
        favorite.setCode(code);
        favorite.setOrder(order);
        return favorite;
    }

    @Test
    public void newDatabaseStoresAndReadsRows() throws Exception {
        CurrencyDatabase database = CurrencyDatabase.getDatabase();
        // A DAO call made on the calling (main) thread is expected to throw, which is why every
        // other DAO call here goes through offMainThread.
        assertThrows(IllegalStateException.class, () -> database.getCurrencyDao().getAll());
        int version = offMainThread(() -> {
            database.getCurrencyDao().insertAll(Arrays.asList(currency("USD", "US Dollar", "1"),
                    currency("EUR", "Euro", "0.9"), currency("GBP", "Pound", "0.8")));
            // Inserting EUR a second time is expected to replace the first row, not fail: the
            // price read back below is 0.86, not 0.9.
            database.getCurrencyDao().insertAll(Collections.singletonList(currency("EUR", "Euro", "0.86")));
            // Every code outside the list is deleted, so GBP goes and findByCode returns null for
            // it below.
            database.getCurrencyDao().deleteNotIn(Arrays.asList("USD", "EUR"));
            database.getFavoriteDao().insertAll(Arrays.asList(favorite("EUR", 2), favorite("USD", 1)));
            return database.getOpenHelper().getReadableDatabase().getVersion();
        });
        // The schema version the database is expected to open at.
        assertEquals(21, version);
        assertTrue(CurrencyApplication.sContext.getDatabasePath("currency.db").exists());
        List<String> codes = new ArrayList<>();
        for (Currency currency : offMainThread(() -> database.getCurrencyDao().getAll())) {
            codes.add(currency.getCode());
        }
        // Compared as sets, because getAll's order is not part of the check.
        assertEquals(new HashSet<>(Arrays.asList("USD", "EUR")), new HashSet<>(codes));
        Currency euro = offMainThread(() -> database.getCurrencyDao().findByCode("EUR"));
        assertEquals("0.86", euro.getPrice());
        assertEquals("Euro", euro.getName());
        assertNull(offMainThread(() -> database.getCurrencyDao().findByCode("GBP")));
        assertEquals(Arrays.asList("USD", "EUR"), offMainThread(() -> database.getFavoriteDao().getBuilt()));
    }

    @Test
    public void upgradeFrom18KeepsFavorites() throws Exception {
        // Writes, at the path getDatabase opens, a file in the version-18 layout: a REAL price and
        // a FAVORITE table that also holds a name.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                CurrencyApplication.sContext.getDatabasePath("currency.db"), null);
        old.execSQL("CREATE TABLE `CURRENCY` (`CUR_CODE` TEXT NOT NULL, `CUR_NAME` TEXT, `CUR_PRICE` REAL, PRIMARY KEY(`CUR_CODE`))");
        old.execSQL("INSERT INTO `CURRENCY` VALUES ('USD', 'US Dollar', 1.0)");
        old.execSQL("CREATE TABLE `FAVORITE` (`FAV_CODE` TEXT, `FAV_ORDER` INTEGER, `FAV_NAME` TEXT)");
        old.execSQL("INSERT INTO `FAVORITE` VALUES ('EUR', 2, 'Euro'), ('USD', 1, 'US Dollar')");
        // With version 18 stored and the file closed, getDatabase opens it as an older schema and
        // must upgrade it.
        old.setVersion(18);
        old.close();

        CurrencyDatabase database = CurrencyDatabase.getDatabase();
        // Favorites are expected to survive the upgrade, still listed by their order.
        assertEquals(Arrays.asList("USD", "EUR"), offMainThread(() -> database.getFavoriteDao().getBuilt()));
        Currency yuan = offMainThread(() -> {
            database.getCurrencyDao().insertAll(Collections.singletonList(currency("CNY", "Yuan", "7.07")));
            return database.getCurrencyDao().findByCode("CNY");
        });
        assertEquals("7.07", yuan.getPrice());
        // Only CNY is counted: the test expects the old USD row not to be carried through the
        // upgrade.
        assertEquals(1, (int) offMainThread(() -> database.getCurrencyDao().getAll().size()));
    }
}
