package fr.brivoro.currency.model.dto;

import fr.brivoro.currency.model.Currency;

import java.util.List;

/**
 * Answer of the quote server
 */
public class Quote {

    /**
     * Quoted currencies
     */
    private List<Currency> list;

    /**
     * Items keep the received type, which the CURRENCY table does not store.
     */
    public List<Currency> getList() {
        return list;
    }
}
