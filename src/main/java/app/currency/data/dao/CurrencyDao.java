/*
 * Writes and reads the FAVORITE table on the Room database it is given. insertAll stores a batch
 * of favourites in one transaction, and getBuilt returns their codes sorted by FAV_ORDER. The code
 * is bound through ExchangeDao_Impl's bindString, so a null code becomes SQL NULL.
 */
package app.currency.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.brivoro.currency.model.Favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * FAVORITE access on the database that Room opened.
 */
public final class CurrencyDao implements CurrencyDataAccess {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Favorite> __insertionAdapterOfFavorite;

    public CurrencyDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFavorite = new EntityInsertionAdapter<Favorite>(__db) {
            @Override
            public String createQuery() {
                // A row that conflicts with a stored one on a unique key replaces it instead of
                // making the insert fail.
                return "INSERT OR REPLACE INTO `FAVORITE` (`FAV_CODE`,`FAV_ORDER`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Favorite value) {
                ExchangeDao_Impl.bindString(stmt, 1, value.getCode());
                stmt.bindLong(2, value.getOrder());
            }
        };
    }

    @Override
    public void insertAll(List<Favorite> favorites) {
        __db.assertNotSuspendingTransaction();
        // All rows go in one transaction: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the whole batch back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfFavorite.insert(favorites);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<String> getBuilt() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `FAV_CODE` FROM `FAVORITE` ORDER BY `FAV_ORDER`", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // An empty table gives an empty list, never null.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(_cursor.getString(0));
            }
            return _result;
        } finally {
            // Runs even when reading throws, so the cursor is closed and the pooled statement goes
            // back to Room.
            _cursor.close();
            _statement.release();
        }
    }
}
