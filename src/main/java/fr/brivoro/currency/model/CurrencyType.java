package fr.brivoro.currency.model;

/**
 * Kind of a quote: an ISO 4217 currency, completed from CurrencyCode, or a crypto-currency, which
 * only gets a flag named after its code
 */
public enum CurrencyType {
    /**
     * FIAT codes resolve through CurrencyCode.getByCode, which throws for unlisted codes.
     */
    FIAT,
    CRYPTO
}
