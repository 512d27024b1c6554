/*
 * Broadcasts the standard app-widget update action through the application context, so widget
 * providers of this app can redraw.
 */
package app.currency.core.utils;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import fr.brivoro.currency.CurrencyApplication;

/**
 * Asks the app's home-screen widgets to update
 */
public final class WidgetRefresher {

    private WidgetRefresher() {
    }

    public static void refresh() {
        Context context = CurrencyApplication.instance.getApplicationContext();
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The package restriction keeps the broadcast from reaching other apps' receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
