/*
 * Fetches the currency list from the REST client in a background WorkManager job, completes each
 * currency's display fields, and replaces the stored currency table with the result.
 * scheduleUpdate enqueues a single unique, network-constrained request whose FIRST_INIT flag
 * reaches doWork. doWork asks for a retry on a transport failure or a non-200 status. Otherwise it
 * completes each currency through fillCurrencyDetails or applyFlagIcon and drops any currency
 * whose handling throws. The codes of the kept currencies, plus the built favorites, decide which
 * stored rows survive deleteNotIn before insertAll. On a first init it also sets the left and
 * right currency preferences, seeds the favorites table and refreshes the widgets.
 */
package fr.brivoro.currency.rest.jobs;

import android.content.Context;
import android.os.Bundle;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.currency.converter.china.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.brivoro.currency.CurrencyApplication;
import fr.brivoro.currency.dao.CurrencyDatabase;
import fr.brivoro.currency.model.Currency;
import fr.brivoro.currency.model.Favorite;
import fr.brivoro.currency.model.PreferencesPrefs;
import fr.brivoro.currency.model.dto.Quote;

import app.currency.core.utils.DeviceUtils;
import app.currency.core.utils.WidgetRefresher;
import app.currency.core.utils.model.CurrencyCode;
import app.currency.core.utils.model.CurrencyException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Job Quote update
 *
 */
public class QuoteUpdateJob extends GenericJob {

    public QuoteUpdateJob(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Schedule currency update
     *
     * @param firstInit flag for first starting update
     */
    public static void scheduleUpdate(boolean firstInit) {
        // The FIRST_INIT key must match the one doWork reads back; doWork treats a missing key as
        // false.
        Data inputData = new Data.Builder()
                .putBoolean("FIRST_INIT", firstInit)
                .build();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // When doWork returns retry, the linear backoff base is 10 * 30 = 300 ms; WorkManager
        // raises any delay below its own minimum, so the real wait is longer.
        OneTimeWorkRequest onceWorkRequest = new OneTimeWorkRequest
                .Builder(QuoteUpdateJob.class)
                .setInputData(inputData)
                .addTag("QUOTE_UPDATE")
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10 * 30, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build();
        // REPLACE cancels any pending or running QUOTE_UPDATE work and queues this request
        // instead, so at most one update is in flight; the tag repeats the unique name.
        WorkManager.getInstance(CurrencyApplication.instance).enqueueUniqueWork("QUOTE_UPDATE", ExistingWorkPolicy.REPLACE, onceWorkRequest);
    }

    @Override
    public Result doWork() {
        // get first sync info
        boolean firstInit = getInputData().getBoolean("FIRST_INIT", false);
        // The call is built from the device language, the first element of the device country
        // array and the fixed value 85, which is also logged as "version" below; getCountries must
        // return at least one element, or index 0 throws.
        Call<Quote> call = GenericJob.apiClient.getQuotes(DeviceUtils.getLanguage(), DeviceUtils.getCountries(CurrencyApplication.instance.getApplicationContext())[0], 85, true);
        Response<Quote> response;
        try {
            // execute runs the request synchronously on the worker thread. An IOException covers
            // network failures, including TLS handshake failures, which are also counted as an
            // SSL_Error event before the retry.
            response = call.execute();
        } catch (IOException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            if (ex instanceof SSLHandshakeException) {

                Bundle bundle = new Bundle();
                bundle.putString("lang", DeviceUtils.getLanguage());
                bundle.putInt("version", 85);
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("SSL_Error", bundle);
            }
            return Result.retry();
        }
        // if status different 200
        if (response.code() != 200) {
            // body is declared outside the try so that finally can close it even when a reporting
            // step throws; any reporting exception is swallowed, so a non-200 response always ends
            // in retry.
            ResponseBody body = null;
            try {

                body = response.errorBody();

                Bundle bundle = new Bundle();
                bundle.putString("code", String.valueOf(response.code()));
                bundle.putString("locale", DeviceUtils.getLanguage());
                bundle.putString("url", call.request().url().toString());
                bundle.putInt("version", 85);
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("Sync_Error", bundle);

                if (body != null) {
                    // string() reads the whole error body so Crashlytics can attach it as a custom
                    // key to the SyncFailedException recorded below.
                    FirebaseCrashlytics.getInstance().setCustomKey("body", body.string());
                }
                FirebaseCrashlytics.getInstance().setCustomKey("code", String.valueOf(response.code()));
                FirebaseCrashlytics.getInstance().setCustomKey("request", call.request().toString());
                FirebaseCrashlytics.getInstance().setCustomKey("raw", response.raw().toString());
                FirebaseCrashlytics.getInstance().setCustomKey("message", response.message());
                FirebaseCrashlytics.getInstance().setCustomKey("locale", DeviceUtils.getLanguage());
                FirebaseCrashlytics.getInstance().recordException(new SyncFailedException("Sync Error"));
            } catch (Exception e) {
                // errors while reporting are ignored
            } finally {
                if (body != null) {
                    body.close();
                }
            }
            return Result.retry();
        }

        // Get currencies from REST services
        Quote quote = response.body();
        List<Currency> currencies = quote.getList();

        // c is the count as received, before any invalid currency is removed, and is used to
        // detect the first fill of an empty table.
        int c = currencies.size();

        Bundle bundle = new Bundle();
        bundle.putString("lang", DeviceUtils.getLanguage());
        // The logged number is also the size before filtering, so it can exceed the number of rows
        // actually saved.
        bundle.putString("number", String.valueOf(quote.getList().size()));
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("Sync_Update", bundle);


        // if database is empty but api return currencies
        if (CurrencyDatabase.getDatabase().getCurrencyDao().getAll().size() == 0 && c > 0) {
            // update widget
            WidgetRefresher.refresh();
        }

        // Convert currency code
        List<String> codes = new ArrayList<>();
        // An explicit Iterator lets it.remove() drop a rejected currency during the loop without a
        // ConcurrentModificationException.
        for (Iterator<Currency> it = currencies.iterator(); it.hasNext(); ) {
            Currency currency = it.next();
            // The accentless name is set before the type dispatch, so it is present on every
            // currency that is kept; for example "é" becomes "e".
            currency.setNameWithoutAccent(StringUtils.stripAccents(currency.getName()));
            try {
                if (currency.getType() == null) {
                    fillCurrencyDetails(currency);
                } else {
                    // throws exception if currency code is unknown
                    switch (currency.getType()) {
                        // FIAT and a null type both get full details from CurrencyCode;
                        // CRYPTO only gets a flag; other types are kept as received.
                        case FIAT:
                            fillCurrencyDetails(currency);
                            break;
                        case CRYPTO:
                            applyFlagIcon(currency);
                            break;
                        default:
                            break;
                    }
                }
                // A code is collected only when completing the currency did not throw. The stored
                // row for a rejected currency is therefore deleted below unless it is a built
                // favorite.
                codes.add(currency.getCode());
            } catch (Exception e) {
                // Any exception from the helpers, such as CurrencyException for a blank name or a
                // missing flag, removes the currency from both the insert list and the kept codes.
                it.remove();
                e.getMessage();
            }
        }

        // add favorite not in api response
        List<String> built = CurrencyDatabase.getDatabase().getFavoriteDao().getBuilt();
        // Adding these codes only protects their existing rows from deleteNotIn; nothing new is
        // inserted for them.
        if (CollectionUtils.isNotEmpty(built)) {
            codes.addAll(built);
        }

        // delete currencies not refreshed
        CurrencyDatabase.getDatabase().getCurrencyDao().deleteNotIn(codes);

        // save currencies
        CurrencyDatabase.getDatabase().getCurrencyDao().insertAll(currencies);

        // save last sync date
        PreferencesPrefs.get(CurrencyApplication.instance.getApplicationContext()).putLastSync(Calendar.getInstance().getTimeInMillis());
        // First start set default value
        if (firstInit) {
            // This stays null if getByLocale throws, and the default currency is kept.
            List<CurrencyCode> localeCurrencies = null;
            try {
                localeCurrencies = CurrencyCode.getByLocale(Locale.getDefault());
            } catch (Exception e) {
                // keep the default currency
            }
            // The left currency is DEFAULT_CURRENCY unless the locale's first currency code has a
            // row in the database after this sync. If that code was rejected in the loop above,
            // the default is kept.
            String leftCurrencyCode = CurrencyCode.DEFAULT_CURRENCY.code;
            if (CollectionUtils.isNotEmpty(localeCurrencies)) {
                String localeCurrencyCode = localeCurrencies.get(0).code;
                Currency localeCurrency = CurrencyDatabase.getDatabase().getCurrencyDao().findByCode(localeCurrencyCode);
                if (localeCurrency != null) {
                    leftCurrencyCode = localeCurrencyCode;
                }
            }
            PreferencesPrefs.get(getApplicationContext()).putCurrencyLeft(leftCurrencyCode);
            String rightCurrencyCode = CurrencyCode.DEFAULT_CURRENCY.code;
            // The stored left value is read back; when it equals DEFAULT_CURRENCY, the right side
            // switches to EUR so the two sides are not the same default.
            if (rightCurrencyCode.equals(PreferencesPrefs.get(getApplicationContext()).getCurrencyLeft())) {
                rightCurrencyCode = CurrencyCode.EUR.code;
            }
            PreferencesPrefs.get(getApplicationContext()).putCurrencyRight(rightCurrencyCode);
            // default favorites
            String[] defaultFav = new String[]{CurrencyCode.DEFAULT_CURRENCY.code,
                    CurrencyCode.EUR.code,
                    CurrencyCode.THIRD_FAVORITE.code,
                    CurrencyCode.FOURTH_FAVORITE.code,
                    CurrencyCode.FIFTH_FAVORITE.code,
                    CurrencyCode.SIXTH_FAVORITE.code,
                    "RUB"};

            // Orders are assigned 1 to 7 in array order. These codes are inserted whether or not
            // the matching currencies were saved by this sync.
            List<String> defaultFavorites = new ArrayList<>(Arrays.asList(defaultFav));
            List<Favorite> favorites = new ArrayList<>();
            int i = 1;
            for (String code : defaultFavorites) {
                Favorite fav = new Favorite();
                fav.setCode(code);
                fav.setOrder(i++);
                favorites.add(fav);
            }
            CurrencyDatabase.getDatabase().getFavoriteDao().insertAll(favorites);
            // update widget
            WidgetRefresher.refresh();
        }
        // Success is returned even if every received currency was rejected, so the table can end
        // up holding only built favorites.
        return Result.success();
    }

    /**
     * fill currency details fields
     *
     * @param currency currency
     */
    public final void fillCurrencyDetails(Currency currency) {
        // find currency code
        CurrencyCode code = CurrencyCode.getByCode(currency.getCode().split("_")[0]);
        // throws exception if currency name is missing
        if (StringUtils.isBlank(currency.getName())) {
            throw new CurrencyException("Unknown currency name for " + currency.getCode());
        }
        // id stays 0 unless the code is EUR, which uses flag_eu, or getIdentifier finds a drawable
        // named "flag_" plus the lower-cased country code, e.g. "US" gives "flag_us";
        // getIdentifier returns 0 when no such resource exists.
        int id = 0;
        if (CurrencyCode.EUR.equals(code)) {
            id = R.drawable.flag_eu;
            currency.setIconName("flag_eu");
        } else if (!StringUtils.isBlank(code.countryCode)) {
            id = CurrencyApplication.instance.getApplicationContext().getResources().getIdentifier("flag_" + code.countryCode.toLowerCase(), "drawable", CurrencyApplication.instance.getApplicationContext().getPackageName());
        }
        // if no flag is found
        if (id == 0) {
            // This exception makes doWork drop the currency.
            throw new CurrencyException("Unknown currency icon " + currency.getCode());
        }
        currency.setIcon(id);
        // The EUR branch has already set the icon name; every other code gets the same name that
        // was used for the lookup.
        if (currency.getIconName() == null) {
            currency.setIconName("flag_" + code.countryCode.toLowerCase());
        }
        // find countries
        StringBuilder sw = new StringBuilder();
        // Collects the LOCALE_CURRENCIES keys whose currency list contains this code; the set
        // keeps each key once.
        Set<String> localList = new HashSet<>();
        for (Map.Entry<String, List<CurrencyCode>> local : CurrencyCode.LOCALE_CURRENCIES.entrySet()) {
            for (CurrencyCode curr : local.getValue()) {
                if (code.equals(curr) && !localList.contains(local.getKey())) {
                    localList.add(local.getKey());
                }
            }

        }
        // Each key is resolved to the first Locale that LocaleUtils lists for that country. Its
        // display name in the default locale is lower-cased and appended with no separator, and
        // the HashSet leaves the order unspecified. A key that fails is skipped.
        for (String localStr : localList) {
            try {
                List<Locale> localeL = LocaleUtils.languagesByCountry(localStr);
                if (localeL != null && !localeL.isEmpty()) {
                    Locale locale = localeL.get(0);
                    String name = locale.getDisplayCountry(Locale.getDefault());
                    if (name != null) {
                        sw.append(name.toLowerCase());
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        currency.setCountries(StringUtils.stripAccents(sw.toString()));

        // A negative fractionDigits is stored as 0 decimals.
        currency.setNbDecimal(code.fractionDigits < 0 ? 0 : code.fractionDigits);
    }

    /**
     * apply both icon and country flag from current currency
     *
     * @param currency currency
     */
    public final void applyFlagIcon(Currency currency) {
        // The icon name comes from the part of the code before the first underscore, lower-cased,
        // e.g. "BTC_X" gives "flag_btc".
        String iconId = "flag_" + currency.getCode().split("_")[0].toLowerCase();
        currency.setIconName(iconId);
        currency.setIcon(CurrencyApplication.instance.getApplicationContext().getResources().getIdentifier(iconId, "drawable", CurrencyApplication.instance.getApplicationContext().getPackageName()));
        // The symbol falls back to the code before the icon check, so it is set even when the
        // method then throws.
        if (StringUtils.isBlank(currency.getSymbol())) {
            currency.setSymbol(currency.getCode());
        }
        // getIdentifier returns 0 when no drawable has that name, so the caller drops this
        // currency.
        if (currency.getIcon() == 0) {
            throw new CurrencyException("Unknown currency icon " + currency.getCode().toLowerCase());
        }
    }
}
