/*
 * Shows two currencies side by side, each with an icon, a name and an optional amount, and lets
 * the user pick either currency, swap them, or edit an amount in a calculator dialog. The chosen
 * currency codes and amounts are stored in shared preferences through PreferencesPrefs. The view
 * model loads each side on its executor, and the left and right observers receive this fragment.
 * While the fragment is between onResume and onStop, a change to a currency key reloads that side.
 * Changes are reported to the SelectorCallback listener, and parentFragment must be set before any
 * dialog opens, because its child fragment manager hosts them.
 */
package fr.brivoro.currency.fragment;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.currency.converter.china.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.maltaisn.calcdialog.CalcDialog;
import com.maltaisn.calcdialog.CalcNumpadLayout;
import com.maltaisn.calcdialog.CalcSettings;

import fr.brivoro.currency.model.Currency;
import fr.brivoro.currency.model.PreferencesPrefs;

import app.currency.common.ui.LeftCurrencyObserver;
import app.currency.common.ui.RightCurrencyObserver;
import app.currency.common.ui.callback.HomeCallback;
import app.currency.common.ui.viewmodel.LoadLeftCurrencyTask;
import app.currency.common.ui.viewmodel.LoadRightCurrencyTask;
import app.currency.common.ui.viewmodel.SelectorViewModel;
import app.currency.common.view.listener.SelectorCallback;
import app.currency.core.utils.DeviceUtils;

import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Fragment
 * 
 */
public class SelectorCurrency extends Fragment implements View.OnTouchListener, CurrencyDialogFragment.CurrencySelectionListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * TAG
     */
    public static final String TAG = SelectorCurrency.class.getName();

    /**
     * Left icon
     */
    @BindView(R.id.selected_left_currency_icon)
    public ImageView mLeftIcon;

    /**
     * Left name
     */
    @BindView(R.id.selected_left_currency_name)
    public TextView mLeftName;

    /**
     * Left amount
     */
    @BindView(R.id.selected_left_currency_amount)
    public TextView mLeftAmount;

    /**
     * Amount layout
     */
    @BindView(R.id.selected_left_amount_layout)
    public LinearLayout mAmountLayoutLeft;

    /**
     * Right icon
     */
    @BindView(R.id.selected_right_currency_icon)
    public ImageView mRightIcon;

    /**
     * Right name
     */
    @BindView(R.id.selected_right_currency_name)
    public TextView mRightName;

    /**
     * Right amount
     */
    @BindView(R.id.selected_right_currency_amount)
    public TextView mRightAmount;

    /**
     * Swap currency
     */
    @BindView(R.id.selected_swap)
    public ImageView mSwap;

    /**
     * Layout amount
     */
    @BindView(R.id.selected_right_amount_layout)
    public LinearLayout mAmountLayoutRight;

    /**
     * left currency selected
     */
    public boolean leftSelected;

    /**
     * Left currency
     */
    public Currency leftCurrency;

    /**
     * Right currency
     */
    public Currency rightCurrency;

    /**
     * Currency ViewModel
     */
    public SelectorViewModel viewModel;

    /**
     * Fragment parent
     */
    public Fragment parentFragment;

    /**
     * Init
     */
    public boolean initialized = false;

    /**
     * Home callback
     */
    public HomeCallback homeCallback;

    /**
     * Listener
     */
    public SelectorCallback listener;

    /**
     * Support amounts display
     */
    public boolean amountsVisible;

    /**
     * Swapped currency
     */
    public boolean swapped;

    /**
     * Constructeur
     */
    public SelectorCurrency() {
    }

    /*
     * (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment, and the observers are tied to the view
        // lifecycle, so they stop when the view is destroyed. Because this runs after
        // onCreateView, the bound views already exist when an observer first fires.
        viewModel = new ViewModelProvider(this).get(SelectorViewModel.class);

        viewModel.leftCurrency.observe(getViewLifecycleOwner(), new LeftCurrencyObserver(this));
        viewModel.rightCurrency.observe(getViewLifecycleOwner(), new RightCurrencyObserver(this));
    }

    /*
     * (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View view = pInflater.inflate(R.layout.view_selector_currency, pContainer, false);
        ButterKnife.bind(this, view);
        // amountsVisible is read in onInflate, which runs only when the fragment is declared in a
        // layout. A fragment created in code keeps false here, so both amount layouts are hidden.
        if (amountsVisible) {
            mRightAmount.setOnTouchListener(this);
            mLeftAmount.setOnTouchListener(this);
            updateAmountSelection();
        } else {
            mAmountLayoutRight.setVisibility(View.GONE);
            mAmountLayoutLeft.setVisibility(View.GONE);
        }
        return view;
    }

    /*
     * (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onInflate(android.content.Context, android.util.AttributeSet, android.os.Bundle)
     */
    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SelectorCurrency, 0, 0);
        try {
            // amountsVisible defaults to true, so amounts show unless the layout turns them
            // off. The finally block recycles the array even if reading fails.
            amountsVisible = a.getBoolean(R.styleable.SelectorCurrency_amountsVisible, true);
        } finally {
            a.recycle();
        }
    }

    /*
     * (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // reloadCurrencies queues both load tasks, because viewModel is set by now. The listener
        // registered here is removed in onStop, so preference changes reload currencies only while
        // the fragment is visible.
        reloadCurrencies();
        PreferencesPrefs.get(getContext()).registerOnSharedPreferenceChangeListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content .SharedPreferences, java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The two keys are tested independently and any other key is ignored, so a change reloads
        // only the side it concerns.
        if ("selected_left_currency".equals(key)) {
            viewModel.executor.execute(new LoadLeftCurrencyTask(viewModel));
        }
        if ("selected_right_currency".equals(key)) {
            viewModel.executor.execute(new LoadRightCurrencyTask(viewModel));
        }
    }

    /*
     * (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        PreferencesPrefs.get(getContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
        // Consuming ACTION_DOWN keeps the gesture on this view so that its ACTION_UP arrives.
        // Moves and cancels return false, and only the up event continues to open the calculator.
        if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else if (pMotionEvent.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        // Only the left amount id counts as left, so any other view this listener is attached to
        // is treated as the right amount.
        boolean leftAmount = pView.getId() == R.id.selected_left_currency_amount;
        // Save last edited edit text
        PreferencesPrefs.get(getContext()).putLeftLastModifiedAmount(leftAmount);

        // Reads back the flag just stored, so the tapped amount becomes the highlighted one.
        updateAmountSelection();

        // Default-locale format that parses to BigDecimal with up to 20 integer and 20 fraction
        // digits, so the stored amount is read without double rounding. For example, "1,234.5" in
        // an English locale parses to 1234.5.
        DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(20);
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumIntegerDigits(20);
        numberFormat.setParseBigDecimal(true);

        // If parsing fails, the dialog starts from zero, and the exception is logged and recorded
        // with the current locale.
        BigDecimal oldValue = BigDecimal.ZERO;
        try {
            oldValue = (BigDecimal) numberFormat.parse(leftAmount ? PreferencesPrefs.get(getContext()).getAmountLeft() : PreferencesPrefs.get(getContext()).getAmountRight());
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
            FirebaseCrashlytics.getInstance().setCustomKey("locale", Locale.getDefault().toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Create dialog and its settings
        CalcDialog calc = new CalcDialog();
        // The calculator has no answer or sign button, and its minimum is zero, so a negative
        // amount cannot be entered. The expression is shown but cannot be edited.
        CalcSettings s = calc.getSettings();
        s.setAnswerBtnShown(false);
        s.setSignBtnShown(false);
        s.setMinValue(BigDecimal.ZERO);
        s.setExpressionEditable(false);
        s.setZeroShownWhenNoValue(true);
        s.setExpressionShown(true);
        // Give view id to the dialog settings
        s.setRequestCode(pView.getId());
        s.setNumpadLayout(CalcNumpadLayout.PHONE);
        // Pattern format with up to 8 decimal digits
        NumberFormat numberFormatCalc = new DecimalFormat("#.########");
        s.setNumberFormat(numberFormatCalc);

        // Preset the current amount unless it should be cleared
        if (!PreferencesPrefs.get(getContext()).getClearAmountCurreny()) {
            calc.getSettings().setInitialValue(oldValue);
        }

        // The dialog is shown only when DeviceUtils allows it and no "calc_dialog" is already
        // attached, so a quick second tap does not open a second calculator. An
        // IllegalStateException from show, such as one raised after state is saved, is swallowed,
        // and the touch is still consumed.
        if (DeviceUtils.canShowDialog(getContext())) {
            final FragmentManager rFragmentManager = parentFragment.getChildFragmentManager();
            if (rFragmentManager != null && rFragmentManager.findFragmentByTag("calc_dialog") == null) {
                try {
                    calc.show(rFragmentManager, "calc_dialog");
                } catch (IllegalStateException e) {
                    // Ignore
                }
            }
        }
        return true;
    }

    /**
     * Swap currency with animation
     */
    @OnClick(R.id.selected_swap)
    protected void swap() {
        // swapped only chooses the flip animation, so successive taps alternate between flip_right
        // and flip_left. The 200 ms duration replaces the one in the animator resource.
        swapped = !swapped;

        // Start animation
        final ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), swapped ? R.animator.flip_right : R.animator.flip_left);
        animator.setTarget(mSwap);
        animator.setDuration(200);
        animator.start();

        // Switch icon
        Currency tempCurrency = leftCurrency;

        leftCurrency = rightCurrency;
        rightCurrency = tempCurrency;

        if (rightCurrency != null) {
            PreferencesPrefs.get(getContext()).putCurrencyRight(rightCurrency.getCode());
        }
        if (leftCurrency != null) {
            PreferencesPrefs.get(getContext()).putCurrencyLeft(leftCurrency.getCode());
        }

        // Update view
        if (listener != null) {
            // The listener is called after both preferences are written, so it sees the swapped
            // codes.
            listener.onCurrenciesSwapped();
        }
    }

    /**
     * Notify listener once both currencies are set
     */
    public final void notifyListenerOnce() {
        // The initialized flag makes onCurrenciesReady fire once per fragment instance: the first
        // time both currencies are non-null and a listener is set. Earlier calls do nothing and
        // can be repeated.
        if (leftCurrency != null && rightCurrency != null && listener != null && !initialized) {
            listener.onCurrenciesReady();
            initialized = true;
        }
    }

    /**
     * Methode permettant d'afficher la currency sur la vue
     */
    public void updateDisplay() {
        // True means the left amount was the last one edited, which decides which side keeps full
        // precision below.
        boolean numberDecimal = PreferencesPrefs.get(getContext()).getLeftLastModifiedAmount();

        // Full redraw on home
        if (amountsVisible && homeCallback != null) {
            ((HomeFragment) homeCallback).redraw();
        }

        // numberFormatLeft parses the stored amount string to a BigDecimal. numberFormat is the
        // locale's currency format used for display, and its symbol is replaced for each side.
        DecimalFormat numberFormatLeft = new DecimalFormat();
        numberFormatLeft.setMinimumFractionDigits(0);
        numberFormatLeft.setMaximumFractionDigits(20);
        numberFormatLeft.setParseBigDecimal(true);

        DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
        DecimalFormatSymbols symbols = numberFormat.getDecimalFormatSymbols();
        numberFormat.setParseBigDecimal(true);
        if (leftCurrency != null) {
            mLeftIcon.setImageDrawable(getResources().getDrawable(leftCurrency.getIcon(), null));
            mLeftName.setText(leftCurrency.getName());
            if (amountsVisible && mLeftAmount != null) {
                String wallet = PreferencesPrefs.get(getContext()).getAmountLeft();
                if (StringUtils.isNotBlank(wallet)) {
                    // The currency symbol becomes the currency's own symbol plus a space. With "$"
                    // and a typical English currency pattern, 12.5 would show as "$ 12.50".
                    symbols.setCurrencySymbol(leftCurrency.getSymbol() + " ");
                    // The side the user typed shows up to 20 fraction digits with no padding, so
                    // input is not rounded. The other side is fixed to the larger of the preferred
                    // decimal count and the currency's own. For example, a preference of "2" and a
                    // 3-decimal currency show 1.5 as 1.500.
                    if (numberDecimal) {
                        numberFormat.setMaximumFractionDigits(20);
                        numberFormat.setMinimumFractionDigits(0);
                    } else {
                        // The preferred decimal count is stored as a string, and Integer.valueOf
                        // requires it to be numeric.
                        numberFormat.setMaximumFractionDigits(Math.max(Integer.valueOf(PreferencesPrefs.get(getContext()).getDecimalNumber()), leftCurrency.getNbDecimal()));
                        numberFormat.setMinimumFractionDigits(numberFormat.getMaximumFractionDigits());
                    }
                    // getDecimalFormatSymbols returns a copy, so the changed symbol takes effect
                    // only once it is set back on the format.
                    numberFormat.setDecimalFormatSymbols(symbols);
                    try {
                        mLeftAmount.setText(numberFormat.format(numberFormatLeft.parse(wallet)));
                    } catch (ParseException e) {
                        Log.e(TAG, e.getMessage(), e);
                        FirebaseCrashlytics.getInstance().setCustomKey("locale", Locale.getDefault().getISO3Language());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }

        if (rightCurrency != null) {
            mRightIcon.setImageDrawable(getResources().getDrawable(rightCurrency.getIcon(), null));
            mRightName.setText(rightCurrency.getName());
            if (amountsVisible && mRightAmount != null) {
                String wallet = PreferencesPrefs.get(getContext()).getAmountRight();
                if (StringUtils.isNotBlank(wallet)) {
                    // The same symbols and format objects are reused, which is harmless because
                    // the left amount has already been formatted. This branch mirrors the left one
                    // with the test inverted.
                    symbols.setCurrencySymbol(rightCurrency.getSymbol() + " ");
                    if (!numberDecimal) {
                        numberFormat.setMaximumFractionDigits(20);
                        numberFormat.setMinimumFractionDigits(0);
                    } else {
                        numberFormat.setMaximumFractionDigits(Math.max(Integer.valueOf(PreferencesPrefs.get(getContext()).getDecimalNumber()), rightCurrency.getNbDecimal()));
                        numberFormat.setMinimumFractionDigits(numberFormat.getMaximumFractionDigits());
                    }
                    numberFormat.setDecimalFormatSymbols(symbols);
                    try {
                        // Both sides parse with the same plain format, then format with the
                        // currency format set up above.
                        mRightAmount.setText(numberFormat.format(numberFormatLeft.parse(wallet)));
                    } catch (ParseException e) {
                        Log.e(TAG, e.getMessage(), e);
                        FirebaseCrashlytics.getInstance().setCustomKey("locale", Locale.getDefault().getISO3Language());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }
    }

    @OnClick({
            R.id.selected_right,
            R.id.selected_left })
    public void changeCurrency(View pView) {
        // Records which side was tapped so that onCurrencySelected, which the dialog calls later,
        // knows which field and preference to update.
        leftSelected = pView.getId() == R.id.selected_left;
        // Create and show the dialog.
        FragmentManager manager = parentFragment.getChildFragmentManager();
        CurrencyDialogFragment newFragment = new CurrencyDialogFragment();
        // The dialog reports back through this field, so selections come straight to this
        // fragment.
        newFragment.listener = this;
        FragmentTransaction ft = manager.beginTransaction();
        // An existing "dialog_fragment" is removed in the same transaction that adds the new one,
        // so only one picker stays attached.
        Fragment prev = manager.findFragmentByTag("dialog_fragment");
        if (prev != null) {
            ft.remove(prev);
            manager.executePendingTransactions();
        }
        ft.add(newFragment, "dialog_fragment");
        ft.commit();
    }

    @Override
    public void onCurrencySelected(Currency pCurrency) {
        // The replaced currency is passed to the listener. The preference write also triggers a
        // reload of that side through onSharedPreferenceChanged while the listener is registered.
        Currency oldCurrency;
        if (leftSelected) {
            oldCurrency = leftCurrency;
            // Save currency
            PreferencesPrefs.get(getContext()).putCurrencyLeft(pCurrency.getCode());
            leftCurrency = pCurrency;
        } else {
            oldCurrency = rightCurrency;
            // Save currency
            PreferencesPrefs.get(getContext()).putCurrencyRight(pCurrency.getCode());
            rightCurrency = pCurrency;
        }
        if (listener != null) {
            listener.onCurrencyChanged(oldCurrency);
        }
    }

    /**
     * Reload currencies
     */
    public void reloadCurrencies() {
        // viewModel is null until onActivityCreated, so an earlier call does nothing. Both tasks
        // run on the view model's executor, and their results reach this fragment through the
        // observers.
        if (viewModel != null) {
            viewModel.executor.execute(new LoadLeftCurrencyTask(viewModel));

            viewModel.executor.execute(new LoadRightCurrencyTask(viewModel));
        }
    }

    /**
     * Update selected amounts
     */
    public final void updateAmountSelection() {
        // Exactly one amount is marked selected. This needs the views to be bound, which holds
        // when it is called from onCreateView and onTouch.
        if (Boolean.TRUE.equals(PreferencesPrefs.get(getContext()).getLeftLastModifiedAmount())) {
            mLeftAmount.setSelected(true);
            mRightAmount.setSelected(false);
        } else {
            mLeftAmount.setSelected(false);
            mRightAmount.setSelected(true);
        }
    }

}
