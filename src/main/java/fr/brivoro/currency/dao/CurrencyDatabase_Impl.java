/*
 * Gives Room the concrete database for "currency.db" at schema version 21. createOpenHelper wires
 * a RoomOpenHelper delegate that creates the three tables on a fresh file, notifies registered
 * callbacks, and checks the on-disk schema after creation or migration. Opening stores the
 * connection in mDatabase and starts the invalidation tracker, which watches the same three
 * tables. Each DAO getter builds its object lazily once, under the database lock, and caches it in
 * a volatile field. The table definitions in createAllTables, onValidateSchema and
 * CurrencyDatabase's latest migration must stay identical.
 */
package fr.brivoro.currency.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.currency.data.dao.ChartDao;
import app.currency.data.dao.CurrencyDao;
import app.currency.data.dao.CurrencyDataAccess;
import app.currency.data.dao.ExchangeDao;
import app.currency.data.dao.ExchangeDao_Impl;
import app.currency.data.dao.FavoriteDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class CurrencyDatabase_Impl extends CurrencyDatabase {
    /**
     * Volatile so that a thread that sees a non-null value in the unlocked check also sees a fully
     * constructed DAO. The same holds for the two fields below.
     */
    public volatile ExchangeDao currencyDao;

    public volatile CurrencyDataAccess favoriteDao;

    public volatile ChartDao chartDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration conf) {
        // The version passed here, 21, must match the target of the last migration. RoomOpenHelper
        // compares the two hashes given at the end of this call with the one stored in
        // room_master_table, to catch a schema that changed without a version bump.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(conf, new RoomOpenHelper.Delegate(21) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // This definition must match the expected CURRENCY columns in onValidateSchema,
                // and the table created by migration20To21, character for character in type and
                // nullability.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CURRENCY` (`CUR_CODE` TEXT NOT NULL, `CUR_NAME` TEXT, `CUR_NAME_NO_ACCENT` TEXT, `CUR_PRICE` TEXT, `CUR_ICON` INTEGER NOT NULL, `CUR_ICON_NAME` TEXT, `CUR_COUNTRIES` TEXT, `CUR_SYMBOL` TEXT, `CUR_NB_DECIMAL` INTEGER NOT NULL, PRIMARY KEY(`CUR_CODE`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FAVORITE` (`FAV_CODE` TEXT NOT NULL, `FAV_ORDER` INTEGER NOT NULL, PRIMARY KEY(`FAV_CODE`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CHART` (`CHART_ID` TEXT NOT NULL, `CHART_DATA` TEXT, `CHART_DATE` INTEGER NOT NULL, PRIMARY KEY(`CHART_ID`))");
                // INSERT OR REPLACE on a fixed id keeps a single row. The hash it stores must
                // equal the first hash passed to RoomOpenHelper, or the next open reports a
                // mismatch.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4420b5468df1a22c9b49c446e608358c')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // This runs for a destructive migration. Each callback is told only after all
                // three tables are gone.
                _db.execSQL("DROP TABLE IF EXISTS `CURRENCY`");
                _db.execSQL("DROP TABLE IF EXISTS `FAVORITE`");
                _db.execSQL("DROP TABLE IF EXISTS `CHART`");
                // mCallbacks is null when no callback was added to the builder, so it is checked
                // before looping, here and in onCreate and onOpen.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is assigned before the invalidation tracker is initialised and
                // before any callback runs, so both already see an open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // This removes any FTS sync triggers before migrations run, so a table rebuild
                // does not trip over them.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are name, type, not-null, primary-key position, default value
                // and origin. For example, a file left with CUR_PRICE as REAL NOT NULL gives a
                // different TableInfo here and fails validation.
                final HashMap<String, TableInfo.Column> _columnsCURRENCY = new HashMap<String, TableInfo.Column>(9);
                _columnsCURRENCY.put("CUR_CODE", new TableInfo.Column("CUR_CODE", "TEXT", true, 1, null, 1));
                _columnsCURRENCY.put("CUR_NAME", new TableInfo.Column("CUR_NAME", "TEXT", false, 0, null, 1));
                _columnsCURRENCY.put("CUR_NAME_NO_ACCENT", new TableInfo.Column("CUR_NAME_NO_ACCENT", "TEXT", false, 0, null, 1));
                _columnsCURRENCY.put("CUR_PRICE", new TableInfo.Column("CUR_PRICE", "TEXT", false, 0, null, 1));
                _columnsCURRENCY.put("CUR_ICON", new TableInfo.Column("CUR_ICON", "INTEGER", true, 0, null, 1));
                _columnsCURRENCY.put("CUR_ICON_NAME", new TableInfo.Column("CUR_ICON_NAME", "TEXT", false, 0, null, 1));
                _columnsCURRENCY.put("CUR_COUNTRIES", new TableInfo.Column("CUR_COUNTRIES", "TEXT", false, 0, null, 1));
                _columnsCURRENCY.put("CUR_SYMBOL", new TableInfo.Column("CUR_SYMBOL", "TEXT", false, 0, null, 1));
                _columnsCURRENCY.put("CUR_NB_DECIMAL", new TableInfo.Column("CUR_NB_DECIMAL", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCURRENCY = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCURRENCY = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCURRENCY = new TableInfo("CURRENCY", _columnsCURRENCY, _foreignKeysCURRENCY, _indicesCURRENCY);
                // This reads the real table layout from the open file. Any difference in columns,
                // keys or indices returns a failed result, and RoomOpenHelper then throws with
                // this Expected/Found text.
                final TableInfo _existingCURRENCY = TableInfo.read(_db, "CURRENCY");
                if (!_infoCURRENCY.equals(_existingCURRENCY)) {
                    return new RoomOpenHelper.ValidationResult(false, "CURRENCY(fr.brivoro.currency.model.Currency).\n"
                            + " Expected:\n" + _infoCURRENCY + "\n"
                            + " Found:\n" + _existingCURRENCY);
                }
                // FAVORITE must have exactly the layout that migration18To19 rebuilds.
                final HashMap<String, TableInfo.Column> _columnsFAVORITE = new HashMap<String, TableInfo.Column>(2);
                _columnsFAVORITE.put("FAV_CODE", new TableInfo.Column("FAV_CODE", "TEXT", true, 1, null, 1));
                _columnsFAVORITE.put("FAV_ORDER", new TableInfo.Column("FAV_ORDER", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFAVORITE = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFAVORITE = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFAVORITE = new TableInfo("FAVORITE", _columnsFAVORITE, _foreignKeysFAVORITE, _indicesFAVORITE);
                final TableInfo _existingFAVORITE = TableInfo.read(_db, "FAVORITE");
                if (!_infoFAVORITE.equals(_existingFAVORITE)) {
                    return new RoomOpenHelper.ValidationResult(false, "FAVORITE(fr.brivoro.currency.model.Favorite).\n"
                            + " Expected:\n" + _infoFAVORITE + "\n"
                            + " Found:\n" + _existingFAVORITE);
                }
                // CHART must match the table added by migration19To20.
                final HashMap<String, TableInfo.Column> _columnsCHART = new HashMap<String, TableInfo.Column>(3);
                _columnsCHART.put("CHART_ID", new TableInfo.Column("CHART_ID", "TEXT", true, 1, null, 1));
                _columnsCHART.put("CHART_DATA", new TableInfo.Column("CHART_DATA", "TEXT", false, 0, null, 1));
                _columnsCHART.put("CHART_DATE", new TableInfo.Column("CHART_DATE", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCHART = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCHART = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCHART = new TableInfo("CHART", _columnsCHART, _foreignKeysCHART, _indicesCHART);
                final TableInfo _existingCHART = TableInfo.read(_db, "CHART");
                if (!_infoCHART.equals(_existingCHART)) {
                    return new RoomOpenHelper.ValidationResult(false, "CHART(fr.brivoro.currency.model.Chart).\n"
                            + " Expected:\n" + _infoCHART + "\n"
                            + " Found:\n" + _existingCHART);
                }
                // This is reached only when all three tables matched in turn.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "4420b5468df1a22c9b49c446e608358c", "8373852c82b5de9859003645f1e6b61a");
        // The file name comes from the configuration, which holds "currency.db" as given to the
        // builder in getDatabase.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(conf.context)
                .name(conf.name)
                .callback(_openCallback)
                .build();
        // The factory in the configuration decides which SQLite open helper implementation is
        // used.
        final SupportSQLiteOpenHelper _helper = conf.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because no FTS shadow tables or views are declared. Only the three
        // named tables are observed.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CURRENCY","FAVORITE","CHART");
    }

    @Override
    public void clearAllTables() {
        // This throws when called on the main thread, unless main-thread queries were allowed on
        // the builder.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // The three deletes run in one transaction. If any of them throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally block rolls all of
        // them back.
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `CURRENCY`");
            _db.execSQL("DELETE FROM `FAVORITE`");
            _db.execSQL("DELETE FROM `CHART`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    /**
     * Double-checked locking: the unlocked read is the fast path, and the check is repeated under
     * the lock so racing callers share one ExchangeDao_Impl.
     */
    @Override
    public ExchangeDao getCurrencyDao() {
        if (currencyDao != null) {
            return currencyDao;
        } else {
            synchronized(this) {
                if(currencyDao == null) {
                    currencyDao = new ExchangeDao_Impl(this);
                }
                return currencyDao;
            }
        }
    }

    /**
     * This uses the same lazy pattern, and the single instance it stores is a CurrencyDao.
     */
    @Override
    public CurrencyDataAccess getFavoriteDao() {
        if (favoriteDao != null) {
            return favoriteDao;
        } else {
            synchronized(this) {
                if(favoriteDao == null) {
                    favoriteDao = new CurrencyDao(this);
                }
                return favoriteDao;
            }
        }
    }

    /**
     * This uses the same lazy pattern, and the single instance it stores is a FavoriteDao.
     */
    @Override
    public ChartDao getChartDao() {
        if (chartDao != null) {
            return chartDao;
        } else {
            synchronized(this) {
                if(chartDao == null) {
                    chartDao = new FavoriteDao(this);
                }
                return chartDao;
            }
        }
    }
}
