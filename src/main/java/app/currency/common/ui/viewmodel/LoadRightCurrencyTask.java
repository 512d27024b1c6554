/*
 * Reads the right currency code saved in the preferences, looks up its row through the database's
 * currency DAO and hands the result to the view model's rightCurrency LiveData.
 */
package app.currency.common.ui.viewmodel;

import fr.brivoro.currency.CurrencyApplication;
import fr.brivoro.currency.dao.CurrencyDatabase;
import fr.brivoro.currency.model.PreferencesPrefs;

/**
 * Loads the stored right currency and posts it
 */
public class LoadRightCurrencyTask implements Runnable {

    private final SelectorViewModel viewModel;

    public LoadRightCurrencyTask(SelectorViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        // The code is null until a right currency has ever been stored.
        String code = PreferencesPrefs.get(CurrencyApplication.instance).getCurrencyRight();
        // postValue may be called from any thread; observers get the value later on the main
        // thread.
        viewModel.rightCurrency.postValue(CurrencyDatabase.getDatabase().getCurrencyDao().findByCode(code));
    }
}
