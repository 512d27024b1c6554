/*
 * Gives access to the CURRENCY table on the Room database it is given. Every read goes through the
 * private query helper, which maps each cursor row onto a new Currency, and every write runs
 * inside a transaction. bindString is shared with CurrencyDao, so null fields are bound as SQL
 * NULL. findByCode keeps only the first matching row, and deleteNotIn builds one placeholder for
 * each code it receives.
 */
package app.currency.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.brivoro.currency.model.Currency;

import java.util.ArrayList;
import java.util.List;

/**
 * CURRENCY access on the database that Room opened.
 */
public final class ExchangeDao_Impl implements ExchangeDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Currency> __insertionAdapterOfCurrency;

    public ExchangeDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCurrency = new EntityInsertionAdapter<Currency>(__db) {
            @Override
            public String createQuery() {
                // The nine placeholders are bound in this column order by bind below. A stored row
                // that conflicts on a unique key is replaced instead of making the insert fail.
                return "INSERT OR REPLACE INTO `CURRENCY` (`CUR_CODE`,`CUR_NAME`,`CUR_NAME_NO_ACCENT`,`CUR_PRICE`,`CUR_ICON`,`CUR_ICON_NAME`,`CUR_COUNTRIES`,`CUR_SYMBOL`,`CUR_NB_DECIMAL`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Currency value) {
                bindString(stmt, 1, value.getCode());
                bindString(stmt, 2, value.getName());
                bindString(stmt, 3, value.getNameWithoutAccent());
                bindString(stmt, 4, value.getPrice());
                // Icon and decimal count are ints, bound as longs; the text fields may be null.
                stmt.bindLong(5, value.getIcon());
                bindString(stmt, 6, value.getIconName());
                bindString(stmt, 7, value.getCountries());
                bindString(stmt, 8, value.getSymbol());
                stmt.bindLong(9, value.getNbDecimal());
            }
        };
    }

    /**
     * Sends null to bindNull and any other value to bindString, so callers never have to check for
     * null.
     */
    static void bindString(SupportSQLiteProgram program, int index, String value) {
        if (value == null) {
            program.bindNull(index);
        } else {
            program.bindString(index, value);
        }
    }

    @Override
    public List<Currency> getAll() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM `CURRENCY`", 0));
    }

    @Override
    public Currency findByCode(String code) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `CURRENCY` WHERE `CUR_CODE` = ?", 1);
        // With a null code the condition is CUR_CODE = NULL, which SQL never counts as true, so
        // the method returns null.
        bindString(_statement, 1, code);
        final List<Currency> _result = query(_statement);
        // No match gives null; if several rows match, only the first in cursor order is returned.
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public void insertAll(List<Currency> currencies) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        // If the batch throws part way, setTransactionSuccessful is skipped and endTransaction
        // rolls back every row.
        try {
            __insertionAdapterOfCurrency.insert(currencies);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteNotIn(List<String> codes) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM `CURRENCY` WHERE `CUR_CODE` NOT IN (");
        // Adds one ? for each code: for [USD, EUR] the statement reads NOT IN (?,?).
        StringUtil.appendPlaceholders(_stringBuilder, codes.size());
        _stringBuilder.append(")");
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        for (int _i = 0; _i < codes.size(); _i++) {
            // SQL parameters start at 1, hence _i + 1.
            bindString(_stmt, _i + 1, codes.get(_i));
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    private List<Currency> query(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // An empty result gives an empty list, never null.
            final List<Currency> _result = new ArrayList<Currency>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // type is not a column, so every Currency read here has a null type.
                final Currency _item = new Currency();
                // Each column index is looked up by name, so the mapping does not depend on the
                // column order of SELECT *; a missing column throws.
                _item.setCode(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "CUR_CODE")));
                _item.setName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "CUR_NAME")));
                _item.setNameWithoutAccent(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "CUR_NAME_NO_ACCENT")));
                _item.setPrice(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "CUR_PRICE")));
                _item.setIcon(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "CUR_ICON")));
                _item.setIconName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "CUR_ICON_NAME")));
                _item.setCountries(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "CUR_COUNTRIES")));
                _item.setSymbol(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "CUR_SYMBOL")));
                _item.setNbDecimal(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "CUR_NB_DECIMAL")));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when mapping throws, so the cursor is closed and the pooled statement goes
            // back to Room.
            _cursor.close();
            _statement.release();
        }
    }
}
