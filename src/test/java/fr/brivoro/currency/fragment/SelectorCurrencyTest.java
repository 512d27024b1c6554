/*
 * Drives the currency selector inside a running MainActivity under Robolectric. start stores
 * dollar, yuan and euro, writes the left and right codes and the left amount to preferences,
 * launches the activity and waits until the selector has loaded both currencies. Each test then
 * acts through the views (clicks, raw touch events, dialog buttons) and checks the shown texts and
 * the preferences. Converted amounts follow the stored prices: with USD at 1 and CNY at 7.07, one
 * dollar shows 7.07 yuan. tearDown drops the app's singletons so each test starts a fresh
 * application.
 */
package fr.brivoro.currency.fragment;

import static fr.brivoro.currency.AppTestSupport.currency;
import static fr.brivoro.currency.AppTestSupport.idleUntil;
import static fr.brivoro.currency.AppTestSupport.offMainThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import com.currency.converter.china.R;
import com.maltaisn.calcdialog.CalcDialog;

import fr.brivoro.currency.AppTestSupport;
import fr.brivoro.currency.CurrencyApplication;
import fr.brivoro.currency.MainActivity;
import fr.brivoro.currency.dao.CurrencyDatabase;
import fr.brivoro.currency.model.PreferencesPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelectorCurrencyTest {

    /**
     * Set by start; null until it runs.
     */
    private MainActivity activity;

    private HomeFragment home;

    private SelectorCurrency selector;

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    /**
     * Start the app after a sync stored dollar (left), yuan (right) and euro
     */
    private void start(String leftAmount) throws Exception {
        // The rows are written before the activity is set up, so the selector finds them when it
        // loads.
        offMainThread(() -> {
            CurrencyDatabase.getDatabase().getCurrencyDao().insertAll(Arrays.asList(currency("USD", "US Dollar", "1"),
                    currency("CNY", "Chinese Yuan", "7.07"), currency("EUR", "Euro", "0.86")));
            return null;
        });
        // Preferences are written before setupActivity, as the selector reads them when it is
        // created.
        prefs().putCurrencyLeft("USD");
        prefs().putCurrencyRight("CNY");
        prefs().putAmountLeft(leftAmount);
        activity = Robolectric.setupActivity(MainActivity.class);
        home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home);
        selector = home.selector;
        // The currencies load asynchronously, so checks right after setup could see null; this
        // waits for both sides.
        idleUntil(() -> selector.leftCurrency != null && selector.rightCurrency != null);
    }

    private static PreferencesPrefs prefs() {
        return PreferencesPrefs.get(CurrencyApplication.instance);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Dispatches a raw down/up pair at (0, 0), going through the view's touch handling, then idles
     * the main looper so any dialog it posts is shown before the caller looks it up by tag.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, pre-order search for the first TextView whose text equals the given one;
     * returns null when none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(text((TextView) view))) {
            return view;
        }
        // The instanceof check is in the loop condition, so a leaf view ends the loop before any
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void showsBothCurrenciesAndAmounts() throws Exception {
        start("1");
        assertEquals("US Dollar", text(selector.mLeftName));
        assertEquals("Chinese Yuan", text(selector.mRightName));
        assertNotNull(selector.mLeftIcon.getDrawable());
        assertNotNull(selector.mRightIcon.getDrawable());
        // the last edited side with free decimals, the other converted with two
        assertEquals("USD 1", text(selector.mLeftAmount));
        assertEquals("CNY 7.07", text(selector.mRightAmount));
        // The left side, whose amount was stored, is the one marked selected.
        assertTrue(selector.mLeftAmount.isSelected());
        assertFalse(selector.mRightAmount.isSelected());
    }

    @Test
    public void swapFlipsAndExchangesSides() throws Exception {
        start("1");
        selector.mSwap.performClick();
        // Runs the main looper for 500 ms so the swap animation finishes and the button's rotation
        // reaches 180 degrees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(180f, selector.mSwap.getRotationY(), 0f);
        // The names are exchanged only after the animation, so this waits for them.
        idleUntil(() -> "Chinese Yuan".equals(text(selector.mLeftName)));
        assertEquals("US Dollar", text(selector.mRightName));
        assertEquals("CNY", prefs().getCurrencyLeft());
        assertEquals("USD", prefs().getCurrencyRight());
        assertEquals("CNY 1", text(selector.mLeftAmount));
        // One yuan converts to 1 / 7.07 = 0.1414 dollars, shown with two decimals as 0.14.
        assertEquals("USD 0.14", text(selector.mRightAmount));
    }

    @Test
    public void unbindReleasesFieldsAndClicks() throws Exception {
        start("1");
        View swap = selector.mSwap;
        // A second binding is made and unbound at once: unbinding is expected to null the bound
        // fields and drop the click listener, which is why the swap view was kept in a local
        // first.
        ButterKnife.bind(selector, selector.getView()).unbind();
        assertNull(selector.mSwap);
        assertNull(selector.mLeftName);
        assertFalse(swap.hasOnClickListeners());
    }

    @Test
    public void tapOnSideOpensDialogAndPickReplacesIt() throws Exception {
        start("1");
        // Clicking a side opens the currency dialog, tagged dialog_fragment in the home fragment's
        // child manager.
        activity.findViewById(R.id.selected_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CurrencyDialogFragment dialog = (CurrencyDialogFragment) home.getChildFragmentManager().findFragmentByTag("dialog_fragment");
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        // The list fills asynchronously; this waits for all three stored currencies.
        idleUntil(() -> list.getCount() == 3);
        int euro = 0;
        // The list order is not fixed, so the euro row is found by its text starting with its
        // code.
        while (!list.getItemAtPosition(euro).toString().startsWith("EUR")) {
            euro++;
        }
        list.performItemClick(list.getAdapter().getView(euro, null, list), euro, euro);
        idleUntil(() -> "Euro".equals(text(selector.mRightName)));
        assertEquals("EUR", prefs().getCurrencyRight());
        // The left amount stays one dollar, which converts to 0.86 euro.
        assertEquals("EUR 0.86", text(selector.mRightAmount));
    }

    @Test
    public void calculatorValueIsShownAndConverted() throws Exception {
        start("1");
        tap(selector.mRightAmount);
        CalcDialog calc = (CalcDialog) home.getChildFragmentManager().findFragmentByTag("calc_dialog");
        // The calculator opens at the right side's amount; compareTo ignores scale, so 7.07 and
        // 7.070 both match.
        assertEquals(0, new BigDecimal("7.07").compareTo(calc.getSettings().getInitialValue()));
        assertTrue(selector.mRightAmount.isSelected());
        View buttons = calc.getDialog().getWindow().getDecorView();
        // Clear, press the digit 2 (found by its text) and confirm.
        buttons.findViewById(com.maltaisn.calcdialog.R.id.calc_btn_clear).performClick();
        withText(buttons, "2").performClick();
        buttons.findViewById(com.maltaisn.calcdialog.R.id.calc_btn_ok).performClick();
        idleUntil(() -> "CNY 2".equals(text(selector.mRightAmount)));
        // Two yuan convert to 2 / 7.07 = 0.2829 dollars, shown as 0.28.
        assertEquals("USD 0.28", text(selector.mLeftAmount));
        // Editing the right amount records that the left side was not the last one edited.
        assertFalse(prefs().getLeftLastModifiedAmount());
    }

    @Test
    public void unreadableAmountOpensCalculatorAtZero() throws Exception {
        // An amount that can't be read as a number is expected to open the calculator at zero.
        start("abc");
        tap(selector.mLeftAmount);
        CalcDialog calc = (CalcDialog) home.getChildFragmentManager().findFragmentByTag("calc_dialog");
        assertEquals(0, BigDecimal.ZERO.compareTo(calc.getSettings().getInitialValue()));
    }

    @Test
    public void selectorCreatedInCodeHidesAmounts() throws Exception {
        start("1");
        // A selector built with the no-argument constructor is added over the activity content;
        // its amount rows are expected hidden and a tap on an amount opens no calculator.
        SelectorCurrency inCode = new SelectorCurrency();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, inCode).commitNow();
        assertEquals(View.GONE, inCode.mAmountLayoutLeft.getVisibility());
        assertEquals(View.GONE, inCode.mAmountLayoutRight.getVisibility());
        tap(inCode.mLeftAmount);
        // Both the home fragment's child manager and the activity's manager are checked, as either
        // could host the dialog.
        assertNull(home.getChildFragmentManager().findFragmentByTag("calc_dialog"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("calc_dialog"));
    }
}
