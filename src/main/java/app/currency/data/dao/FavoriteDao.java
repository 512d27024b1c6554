package app.currency.data.dao;

import androidx.room.RoomDatabase;

/**
 * CHART access on the database that Room opened
 */
public final class FavoriteDao implements ChartDao {

    /**
     * Keeps no reference to the database; ChartDao declares no methods.
     */
    public FavoriteDao(RoomDatabase __db) {
    }
}
