/*
 * Builds an alert dialog that lists every stored currency as "CODE - Name". The rows are loaded on
 * AsyncTask's thread pool and posted to a LiveData that this fragment observes, so the adapter and
 * the currencies list fill on the main thread, possibly after the dialog is already shown. A tap
 * passes the currency at the tapped position to listener.
 */
package fr.brivoro.currency.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;

import fr.brivoro.currency.dao.CurrencyDatabase;
import fr.brivoro.currency.model.Currency;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored currencies and hands the one picked to the listener
 */
public class CurrencyDialogFragment extends DialogFragment {

    /**
     * Listener of the pick
     */
    public CurrencySelectionListener listener;

    /**
     * Currencies in the order shown
     */
    private final List<Currency> currencies = new ArrayList<>();

    public interface CurrencySelectionListener {
        void onCurrencySelected(Currency pCurrency);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        final MutableLiveData<List<Currency>> loaded = new MutableLiveData<>();
        // Observing with this fragment as owner stops delivery once the fragment is destroyed.
        loaded.observe(this, list -> {
            // The list and the adapter get the same items in the same order, so the tapped
            // position which finds the matching Currency.
            currencies.addAll(list);
            for (Currency currency : list) {
                adapter.add(currency.getCode() + " - " + currency.getName());
            }
        });
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> loaded.postValue(CurrencyDatabase.getDatabase().getCurrencyDao().getAll()));
        return new AlertDialog.Builder(requireContext())
                .setAdapter(adapter, (dialog, which) -> {
                    // listener is a public field the caller sets; with none set, the pick is
                    // dropped.
                    if (listener != null) {
                        listener.onCurrencySelected(currencies.get(which));
                    }
                })
                .create();
    }
}
