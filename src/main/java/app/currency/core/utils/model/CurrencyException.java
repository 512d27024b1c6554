package app.currency.core.utils.model;

/**
 * A currency that cannot be used
 */
public class CurrencyException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public CurrencyException(String message) {
        super(message);
    }
}
