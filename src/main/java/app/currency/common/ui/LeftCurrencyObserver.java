/*
 * Takes each left currency the LiveData delivers and stores it in the selector's leftCurrency
 * field before calling updateDisplay and notifyListenerOnce, so both calls see the new value.
 */
package app.currency.common.ui;

import androidx.lifecycle.Observer;

import fr.brivoro.currency.fragment.SelectorCurrency;
import fr.brivoro.currency.model.Currency;

/**
 * Shows the loaded left currency in the selector
 */
public class LeftCurrencyObserver implements Observer<Currency> {

    private final SelectorCurrency selector;

    public LeftCurrencyObserver(SelectorCurrency selector) {
        this.selector = selector;
    }

    @Override
    public void onChanged(Currency currency) {
        selector.leftCurrency = currency;
        selector.updateDisplay();
        selector.notifyListenerOnce();
    }
}
