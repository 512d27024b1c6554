package app.currency.common.ui.callback;

/**
 * The home screen, which redraws the selector's amounts
 */
public interface HomeCallback {
}
