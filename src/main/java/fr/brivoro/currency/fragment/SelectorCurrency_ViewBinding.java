/*
 * Connects the fragment's views to its fields by id and routes clicks: the swap view calls swap(),
 * and both currency containers call changeCurrency. The clickable views are kept so that unbind
 * can detach their listeners and clear the fragment's fields. unbind is meant to run once, and a
 * second call throws IllegalStateException.
 */
package fr.brivoro.currency.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.currency.converter.china.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SelectorCurrency_ViewBinding implements Unbinder {

    public View swapView;

    public View rightView;

    public View leftView;

    public SelectorCurrency target;

    public SelectorCurrency_ViewBinding(SelectorCurrency target, View source) {
        this.target = target;
        View view;
        // Each lookup fails when the id is missing from the inflated layout or the view has a
        // different type, so a layout change must keep every id and type.
        target.mLeftIcon = Utils.castView(Utils.findRequiredView(source, R.id.selected_left_currency_icon, "field 'mLeftIcon'"), R.id.selected_left_currency_icon, "field 'mLeftIcon'", ImageView.class);
        target.mLeftName = Utils.castView(Utils.findRequiredView(source, R.id.selected_left_currency_name, "field 'mLeftName'"), R.id.selected_left_currency_name, "field 'mLeftName'", TextView.class);
        target.mLeftAmount = Utils.castView(Utils.findRequiredView(source, R.id.selected_left_currency_amount, "field 'mLeftAmount'"), R.id.selected_left_currency_amount, "field 'mLeftAmount'", TextView.class);
        target.mAmountLayoutLeft = Utils.castView(Utils.findRequiredView(source, R.id.selected_left_amount_layout, "field 'mAmountLayoutLeft'"), R.id.selected_left_amount_layout, "field 'mAmountLayoutLeft'", LinearLayout.class);
        target.mRightIcon = Utils.castView(Utils.findRequiredView(source, R.id.selected_right_currency_icon, "field 'mRightIcon'"), R.id.selected_right_currency_icon, "field 'mRightIcon'", ImageView.class);
        target.mRightName = Utils.castView(Utils.findRequiredView(source, R.id.selected_right_currency_name, "field 'mRightName'"), R.id.selected_right_currency_name, "field 'mRightName'", TextView.class);
        target.mRightAmount = Utils.castView(Utils.findRequiredView(source, R.id.selected_right_currency_amount, "field 'mRightAmount'"), R.id.selected_right_currency_amount, "field 'mRightAmount'", TextView.class);
        // One lookup serves both the mSwap field and the swap click handler.
        view = Utils.findRequiredView(source, R.id.selected_swap, "field 'mSwap' and method 'swap'");
        target.mSwap = Utils.castView(view, R.id.selected_swap, "field 'mSwap'", ImageView.class);
        swapView = view;
        // The debouncing listener drops a second click in the same frame, so a double tap does not
        // swap twice.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.swap();
            }
        });
        target.mAmountLayoutRight = Utils.castView(Utils.findRequiredView(source, R.id.selected_right_amount_layout, "field 'mAmountLayoutRight'"), R.id.selected_right_amount_layout, "field 'mAmountLayoutRight'", LinearLayout.class);
        // Both containers share changeCurrency, which tells them apart by the clicked view's id.
        view = Utils.findRequiredView(source, R.id.selected_right, "method 'changeCurrency'");
        rightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.changeCurrency(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.selected_left, "method 'changeCurrency'");
        leftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.changeCurrency(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // A null target means unbind has already run.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mLeftIcon = null;
        target.mLeftName = null;
        target.mLeftAmount = null;
        target.mAmountLayoutLeft = null;
        target.mRightIcon = null;
        target.mRightName = null;
        target.mRightAmount = null;
        target.mSwap = null;
        target.mAmountLayoutRight = null;
        target = null;
        // Removing the click listeners stops the views from holding on to this binding and,
        // through it, the fragment.
        swapView.setOnClickListener(null);
        swapView = null;
        rightView.setOnClickListener(null);
        rightView = null;
        leftView.setOnClickListener(null);
        leftView = null;
    }
}
