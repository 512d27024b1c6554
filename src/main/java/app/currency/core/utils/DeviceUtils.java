package app.currency.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Device helpers
 */
public class DeviceUtils {

    /**
     * @return the device's language code
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @param context context
     * @return the device's country codes, the first from the context's configured locale
     */
    public static String[] getCountries(Context context) {
        // Ordered by the user's preference.
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        String[] countries = new String[locales.size()];
        for (int i = 0; i < locales.size(); i++) {
            // A locale without a region gives an empty string here, never null.
            countries[i] = locales.get(i).getCountry();
        }
        return countries;
    }

    /**
     * @param context context
     * @return whether the context can show a dialog now
     */
    public static boolean canShowDialog(Context context) {
        // Only a live Activity passes: an application or service context, or a finishing or
        // destroyed activity, returns false.
        return context instanceof Activity && !((Activity) context).isFinishing()
                && !((Activity) context).isDestroyed();
    }
}
