package app.currency.data.dao;

import fr.brivoro.currency.model.Currency;

import java.util.List;

/**
 * Access to the CURRENCY table
 */
public interface ExchangeDao {

    List<Currency> getAll();

    /**
     * Returns null when no row has the code, including for a null code.
     */
    Currency findByCode(String code);

    /**
     * Store currencies, replacing the rows of the same codes
     */
    void insertAll(List<Currency> currencies);

    /**
     * Delete every currency whose code is not listed
     */
    void deleteNotIn(List<String> codes);
}
