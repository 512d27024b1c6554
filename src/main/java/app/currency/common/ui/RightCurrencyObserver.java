/*
 * Takes each right currency the LiveData delivers and stores it in the selector's rightCurrency
 * field before calling updateDisplay and notifyListenerOnce, so both calls see the new value.
 */
package app.currency.common.ui;

import androidx.lifecycle.Observer;

import fr.brivoro.currency.fragment.SelectorCurrency;
import fr.brivoro.currency.model.Currency;

/**
 * Shows the loaded right currency in the selector
 */
public class RightCurrencyObserver implements Observer<Currency> {

    private final SelectorCurrency selector;

    public RightCurrencyObserver(SelectorCurrency selector) {
        this.selector = selector;
    }

    @Override
    public void onChanged(Currency currency) {
        selector.rightCurrency = currency;
        selector.updateDisplay();
        selector.notifyListenerOnce();
    }
}
