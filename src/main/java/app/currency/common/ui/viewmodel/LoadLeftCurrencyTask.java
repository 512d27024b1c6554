/*
 * Reads the left currency code saved in the preferences, looks up its row through the database's
 * currency DAO and hands the result to the view model's leftCurrency LiveData.
 */
package app.currency.common.ui.viewmodel;

import fr.brivoro.currency.CurrencyApplication;
import fr.brivoro.currency.dao.CurrencyDatabase;
import fr.brivoro.currency.model.PreferencesPrefs;

/**
 * Loads the stored left currency and posts it
 */
public class LoadLeftCurrencyTask implements Runnable {

    private final SelectorViewModel viewModel;

    public LoadLeftCurrencyTask(SelectorViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        // The code is null until a left currency has ever been stored.
        String code = PreferencesPrefs.get(CurrencyApplication.instance).getCurrencyLeft();
        // postValue may be called from any thread; observers get the value later on the main
        // thread.
        viewModel.leftCurrency.postValue(CurrencyDatabase.getDatabase().getCurrencyDao().findByCode(code));
    }
}
