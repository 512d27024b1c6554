/*
 * Holds the selector's two currencies as LiveData, plus one background thread on which load tasks
 * run one at a time, in the order they were submitted.
 */
package app.currency.common.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import fr.brivoro.currency.model.Currency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The selector's two currencies, loaded off the main thread
 */
public class SelectorViewModel extends ViewModel {

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final MutableLiveData<Currency> leftCurrency = new MutableLiveData<>();

    public final MutableLiveData<Currency> rightCurrency = new MutableLiveData<>();

    @Override
    protected void onCleared() {
        // Queued tasks still finish, but any task submitted after this is rejected.
        executor.shutdown();
    }
}
