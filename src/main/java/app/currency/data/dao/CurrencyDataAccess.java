package app.currency.data.dao;

import fr.brivoro.currency.model.Favorite;

import java.util.List;

/**
 * Access to the FAVORITE table
 */
public interface CurrencyDataAccess {

    /**
     * Stores the favourites; the Room-backed implementation does so in one transaction.
     */
    void insertAll(List<Favorite> favorites);

    /**
     * Codes of the stored favourites, in their order
     */
    List<String> getBuilt();
}
