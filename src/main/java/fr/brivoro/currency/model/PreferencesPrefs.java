/*
 * Wraps the default shared preferences with typed getters and setters for the selected currencies,
 * the two amounts, the side edited last and a few other settings. get builds a new wrapper on
 * every call, but all wrappers use the same default preferences, so a value written through one is
 * seen by the others. Writes use apply, which updates memory at once and saves to disk in the
 * background.
 */
package fr.brivoro.currency.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default shared preferences
 */
public class PreferencesPrefs {

    private final SharedPreferences preferences;

    private PreferencesPrefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesPrefs get(Context context) {
        // No wrapper is cached; each call creates one.
        return new PreferencesPrefs(context);
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences keeps only weak references to listeners, so the caller must hold its
        // own reference for the listener to stay registered.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public String getCurrencyLeft() {
        // Null until a left currency is stored; CurrencyApplication uses this to spot the state
        // before the first sync.
        return preferences.getString("selected_left_currency", null);
    }

    public void putCurrencyLeft(String code) {
        preferences.edit().putString("selected_left_currency", code).apply();
    }

    public String getCurrencyRight() {
        return preferences.getString("selected_right_currency", null);
    }

    public void putCurrencyRight(String code) {
        preferences.edit().putString("selected_right_currency", code).apply();
    }

    public String getAmountLeft() {
        // The left amount defaults to "1" and the right one to null, which fits the default of
        // converting from the left side.
        return preferences.getString("amount_left", "1");
    }

    public void putAmountLeft(String amount) {
        preferences.edit().putString("amount_left", amount).apply();
    }

    public String getAmountRight() {
        return preferences.getString("amount_right", null);
    }

    public void putAmountRight(String amount) {
        preferences.edit().putString("amount_right", amount).apply();
    }

    public boolean getLeftLastModifiedAmount() {
        // Defaults to true, so on first use redraw converts from the left amount.
        return preferences.getBoolean("left_last_modified_amount", true);
    }

    public void putLeftLastModifiedAmount(boolean left) {
        preferences.edit().putBoolean("left_last_modified_amount", left).apply();
    }

    public boolean getClearAmountCurreny() {
        return preferences.getBoolean("clear_amount_currency", false);
    }

    public String getDecimalNumber() {
        // The decimal count is kept as text, "2" by default.
        return preferences.getString("decimal_number", "2");
    }

    public void putLastSync(long date) {
        // The date is stored as a long, in whatever unit the caller uses.
        preferences.edit().putLong("last_sync", date).apply();
    }

    public void putLastInterstitial(long date) {
        preferences.edit().putLong("last_interstitial", date).apply();
    }
}
