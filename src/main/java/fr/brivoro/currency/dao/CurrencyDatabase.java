/*
 * Holds the process-wide Room database for the currency, favorite and chart tables, along with the
 * migrations that bring a version 18, 19 or 20 file up to version 21. getDatabase builds the
 * instance on its first call, registers the three migrations, and returns that same object on
 * every later call. Callers reach the tables only through the abstract DAO getters. Each migration
 * must leave its tables matching the column definitions that are checked when the database opens,
 * or the open fails.
 */
package fr.brivoro.currency.dao;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.currency.data.dao.ChartDao;
import app.currency.data.dao.CurrencyDataAccess;
import app.currency.data.dao.ExchangeDao;

import fr.brivoro.currency.CurrencyApplication;

/**
 * Application database.
 */
public abstract class CurrencyDatabase extends RoomDatabase {

    /**
     * Database
     */
    public static CurrencyDatabase sInstance;

    /**
     * Migration from 18 to 19
     */
    public static final Migration migration18To19 = new Migration(18, 19) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase pDatabase) {
            // Currency rows are discarded rather than converted, so the CURRENCY table is empty
            // right after this step.
            pDatabase.execSQL("DROP TABLE `CURRENCY`");
            pDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS `CURRENCY` (`CUR_CODE` TEXT NOT NULL, `CUR_NAME` TEXT, `CUR_NAME_NO_ACCENT` TEXT, `CUR_PRICE` REAL NOT NULL, `CUR_ICON` INTEGER NOT NULL, `CUR_ICON_NAME` TEXT, `CUR_COUNTRIES` TEXT, `CUR_SYMBOL` TEXT, `CUR_NB_DECIMAL` INTEGER NOT NULL, PRIMARY KEY(`CUR_CODE`))");

            // SQLite cannot change a column's constraints in place, so favorites are rebuilt: a
            // copy table is created with NOT NULL columns and a FAV_CODE primary key, and the old
            // rows are copied into it. A duplicate FAV_CODE in the old table breaks the primary
            // key and makes the copy fail.
            pDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS `FAVORITE_BACK` (`FAV_CODE` TEXT NOT NULL, `FAV_ORDER` INTEGER NOT NULL, PRIMARY KEY(`FAV_CODE`))");
            pDatabase.execSQL(
                    "INSERT INTO `FAVORITE_BACK` (`FAV_CODE`, `FAV_ORDER`) select `FAV_CODE`, `FAV_ORDER` from `FAVORITE`");
            // The drop has to come after the copy, so no favorite is lost, and before the rename,
            // which needs the FAVORITE name to be free.
            pDatabase.execSQL("DROP TABLE `FAVORITE`");
            pDatabase.execSQL("ALTER TABLE `FAVORITE_BACK` RENAME TO `FAVORITE`");
        }
    };

    /**
     * Migration from 19 to 20
     */
    public static final Migration migration19To20 = new Migration(19, 20) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase pDatabase) {
            // This step only adds the CHART table; existing tables and their rows are left as they
            // are.
            pDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS `CHART` (`CHART_ID` TEXT NOT NULL, `CHART_DATA` TEXT, "
                            + "`CHART_DATE` INTEGER NOT NULL, PRIMARY KEY(`CHART_ID`))");
        }
    };

    /**
     * Migration from 20 to 21
     */
    public static final Migration migration20To21 = new Migration(20, 21) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase pDatabase) {
            // CUR_PRICE changes from REAL NOT NULL to nullable TEXT. Stored prices are dropped
            // along with the table instead of being converted.
            pDatabase.execSQL("DROP TABLE `CURRENCY`");
            pDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS `CURRENCY` (`CUR_CODE` TEXT NOT NULL, `CUR_NAME` TEXT, `CUR_NAME_NO_ACCENT` TEXT, `CUR_PRICE` TEXT, `CUR_ICON` INTEGER NOT NULL, `CUR_ICON_NAME` TEXT, `CUR_COUNTRIES` TEXT, `CUR_SYMBOL` TEXT, `CUR_NB_DECIMAL` INTEGER NOT NULL, PRIMARY KEY(`CUR_CODE`))");
        }
    };

    /**
     * Singleton for database
     *
     * @return database
     */
    public static synchronized CurrencyDatabase getDatabase() {
        // Creation happens under the class lock, so two threads making the first call at once
        // still build only one instance. CurrencyApplication.sContext must already be set before
        // this first runs.
        if (sInstance == null) {
            RoomDatabase.Builder<CurrencyDatabase> builder = Room
                    .databaseBuilder(CurrencyApplication.sContext, CurrencyDatabase.class, "currency.db");
            // A file at version 18 is brought up by running all three migrations in order. No
            // destructive fallback is configured, so Room refuses to open a file older than 18,
            // since it has no path from there.
            builder.addMigrations(migration18To19, migration19To20, migration20To21);

            sInstance = builder.build();
        }
        return sInstance;
    }

    /**
     * Get the currency database access object
     *
     * @return the currency database access object
     */
    public abstract ExchangeDao getCurrencyDao();

    /**
     * Get the favorite currency database access object
     *
     * @return the favorite currency database access object
     */
    public abstract CurrencyDataAccess getFavoriteDao();

    /**
     * Get the chart database access object
     *
     * @return the chart database access object
     */
    public abstract ChartDao getChartDao();
}
