package app.currency.common.view.listener;

import fr.brivoro.currency.model.Currency;

/**
 * Listener of the currency selector
 */
public interface SelectorCallback {

    /**
     * Both currencies are loaded
     */
    void onCurrenciesReady();

    /**
     * The two currencies were exchanged
     */
    void onCurrenciesSwapped();

    /**
     * A currency was picked for one side
     *
     * @param oldCurrency the currency it replaced
     */
    void onCurrencyChanged(Currency oldCurrency);
}
