/*
 * Hosts the child SelectorCurrency and wires itself in as its parent fragment, home callback and
 * listener. The two amounts live as text in preferences, in the default locale's number format. A
 * value entered in the calculator dialog is stored for its side, and that side is marked as the
 * one edited last. redraw then converts the amount of the last edited side and writes the result
 * to the other side.
 */
package fr.brivoro.currency.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.currency.converter.china.R;
import com.maltaisn.calcdialog.CalcDialog;

import fr.brivoro.currency.model.Currency;
import fr.brivoro.currency.model.PreferencesPrefs;

import app.currency.common.ui.callback.HomeCallback;
import app.currency.common.view.listener.SelectorCallback;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Home screen: the currency selector and the conversion of its amounts
 */
public class HomeFragment extends Fragment implements HomeCallback, SelectorCallback, CalcDialog.CalcDialogCallback {

    public static final String TAG = HomeFragment.class.getName();

    /**
     * Selector
     */
    public SelectorCurrency selector;

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        return pInflater.inflate(R.layout.fragment_home, pContainer, false);
    }

    @Override
    public void onViewCreated(View pView, Bundle pSavedInstanceState) {
        super.onViewCreated(pView, pSavedInstanceState);
        // The selector must be declared in fragment_home under R.id.selector; if it is missing,
        // this returns null and the next line throws.
        selector = (SelectorCurrency) getChildFragmentManager().findFragmentById(R.id.selector);
        selector.parentFragment = this;
        selector.homeCallback = this;
        selector.listener = this;
    }

    /**
     * Amounts are stored in the default locale's number format
     */
    private static DecimalFormat amountFormat() {
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
        // Keeps up to 20 decimals when formatting, instead of the default of 3, so converted
        // amounts are not cut short.
        format.setMaximumFractionDigits(20);
        // With this flag parse returns a BigDecimal, which the cast in redraw relies on.
        format.setParseBigDecimal(true);
        return format;
    }

    /**
     * Convert the last edited amount into the other currency and store it
     */
    public void redraw() {
        Currency left = selector.leftCurrency;
        Currency right = selector.rightCurrency;
        if (left == null || right == null) {
            // Until both currencies are loaded there is nothing to convert, and no amount is
            // written.
            return;
        }
        PreferencesPrefs prefs = PreferencesPrefs.get(getContext());
        boolean fromLeft = prefs.getLeftLastModifiedAmount();
        DecimalFormat format = amountFormat();
        try {
            // A ParseException, such as text written in another locale's format, is logged and
            // leaves both amounts as they were.
            BigDecimal amount = (BigDecimal) format.parse(fromLeft ? prefs.getAmountLeft() : prefs.getAmountRight());
            // Prices are units of each currency for one unit of the same base
            BigDecimal price = new BigDecimal(fromLeft ? left.getPrice() : right.getPrice());
            BigDecimal otherPrice = new BigDecimal(fromLeft ? right.getPrice() : left.getPrice());
            // For left 10 with left price 7.2 and right price 1, the result is 10 × 1 / 7.2, which
            // rounds to 16 significant digits under DECIMAL64: 1.388888888888889.
            String converted = format.format(amount.multiply(otherPrice).divide(price, MathContext.DECIMAL64));
            if (fromLeft) {
                prefs.putAmountRight(converted);
            } else {
                prefs.putAmountLeft(converted);
            }
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onValueEntered(int requestCode, BigDecimal value) {
        // The request code is the id of the amount view that was tapped
        boolean left = requestCode == R.id.selected_left_currency_amount;
        PreferencesPrefs prefs = PreferencesPrefs.get(getContext());
        if (left) {
            // Formats the value the same way redraw parses it, so the stored text reads back
            // unchanged.
            prefs.putAmountLeft(amountFormat().format(value));
        } else {
            prefs.putAmountRight(amountFormat().format(value));
        }
        // Tells redraw which side to convert from.
        prefs.putLeftLastModifiedAmount(left);
        selector.updateAmountSelection();
        selector.updateDisplay();
    }

    @Override
    public void onCurrenciesReady() {
        // updateDisplay has already shown both
    }

    @Override
    public void onCurrenciesSwapped() {
        // Only the display is refreshed here; this method converts no amount.
        selector.updateDisplay();
    }

    @Override
    public void onCurrencyChanged(Currency oldCurrency) {
        // Only the display is refreshed here; this method converts no amount.
        selector.updateDisplay();
    }
}
