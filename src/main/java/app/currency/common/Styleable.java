package app.currency.common;

import com.currency.converter.china.R;

/**
 * Attributes of the app's views
 */
public final class Styleable {

    /**
     * SelectorCurrency: index 0 shows the amounts
     */
    public static final int[] SelectorCurrency = R.styleable.SelectorCurrency;

    private Styleable() {
    }
}
