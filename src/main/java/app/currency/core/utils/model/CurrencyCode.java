package app.currency.core.utils.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * ISO 4217 currencies in use, each with the country whose flag it shows (none for EUR) and its
 * decimals.
 */
public enum CurrencyCode {
    AED("AE"), AFN("AF"), ALL("AL"), AMD("AM"), AOA("AO"), ARS("AR"), AUD("AU"), AWG("AW"),
    AZN("AZ"), BAM("BA"), BBD("BB"), BDT("BD"), BHD("BH"), BIF("BI"), BMD("BM"), BND("BN"),
    BOB("BO"), BRL("BR"), BSD("BS"), BTN("BT"), BWP("BW"), BYN("BY"), BZD("BZ"), CAD("CA"),
    CDF("CD"), CHF("CH"), CLP("CL"), CNY("CN"), COP("CO"), CRC("CR"), CUP("CU"), CVE("CV"),
    CZK("CZ"), DJF("DJ"), DKK("DK"), DOP("DO"), DZD("DZ"), EGP("EG"), ERN("ER"), ETB("ET"),
    EUR(""), FJD("FJ"), FKP("FK"), GBP("GB"), GEL("GE"), GHS("GH"), GIP("GI"), GMD("GM"),
    GNF("GN"), GTQ("GT"), GYD("GY"), HKD("HK"), HNL("HN"), HTG("HT"), HUF("HU"), IDR("ID"),
    ILS("IL"), INR("IN"), IQD("IQ"), IRR("IR"), ISK("IS"), JMD("JM"), JOD("JO"), JPY("JP"),
    KES("KE"), KGS("KG"), KHR("KH"), KMF("KM"), KPW("KP"), KRW("KR"), KWD("KW"), KYD("KY"),
    KZT("KZ"), LAK("LA"), LBP("LB"), LKR("LK"), LRD("LR"), LSL("LS"), LYD("LY"), MAD("MA"),
    MDL("MD"), MGA("MG"), MKD("MK"), MMK("MM"), MNT("MN"), MOP("MO"), MRU("MR"), MUR("MU"),
    MVR("MV"), MWK("MW"), MXN("MX"), MYR("MY"), MZN("MZ"), NAD("NA"), NGN("NG"), NIO("NI"),
    NOK("NO"), NPR("NP"), NZD("NZ"), OMR("OM"), PAB("PA"), PEN("PE"), PGK("PG"), PHP("PH"),
    PKR("PK"), PLN("PL"), PYG("PY"), QAR("QA"), RON("RO"), RSD("RS"), RUB("RU"), RWF("RW"),
    SAR("SA"), SBD("SB"), SCR("SC"), SDG("SD"), SEK("SE"), SGD("SG"), SHP("SH"), SLE("SL"),
    SOS("SO"), SRD("SR"), SSP("SS"), STN("ST"), SVC("SV"), SYP("SY"), SZL("SZ"), THB("TH"),
    TJS("TJ"), TMT("TM"), TND("TN"), TOP("TO"), TRY("TR"), TTD("TT"), TWD("TW"), TZS("TZ"),
    UAH("UA"), UGX("UG"), USD("US"), UYU("UY"), UZS("UZ"), VES("VE"), VND("VN"), VUV("VU"),
    WST("WS"), XAF("CM"), XCD("KN"), XOF("SN"), XPF("PF"), YER("YE"), ZAR("ZA"), ZMW("ZM"),
    ZWG("ZW");

    /**
     * Currency of this edition of the app
     */
    public static final CurrencyCode DEFAULT_CURRENCY = CNY;

    public static final CurrencyCode THIRD_FAVORITE = USD;

    public static final CurrencyCode FOURTH_FAVORITE = GBP;

    public static final CurrencyCode FIFTH_FAVORITE = JPY;

    public static final CurrencyCode SIXTH_FAVORITE = CHF;

    /**
     * Country code to the currencies used in that country
     */
    public static final Map<String, List<CurrencyCode>> LOCALE_CURRENCIES = new HashMap<>();

    static {
        // Runs after every constant is built, so values() is complete here.
        for (String country : Locale.getISOCountries()) {
            // Null for a territory with no currency of its own.
            java.util.Currency currency = java.util.Currency.getInstance(new Locale("", country));
            for (CurrencyCode code : values()) {
                // Countries with no currency, or one not listed in this enum, get no entry, so
                // each list holds exactly one code.
                if (currency != null && code.code.equals(currency.getCurrencyCode())) {
                    LOCALE_CURRENCIES.put(country, Collections.singletonList(code));
                }
            }
        }
    }

    public final String code;

    public final String countryCode;

    public final int fractionDigits;

    CurrencyCode(String countryCode) {
        // Equal to the constant name, so getByCode(code) returns this constant.
        this.code = name();
        this.countryCode = countryCode;
        // getInstance throws IllegalArgumentException for a code the JDK does not know, which
        // fails class initialisation. Example: JPY gives 0 decimals, USD 2, BHD 3.
        this.fractionDigits = java.util.Currency.getInstance(name()).getDefaultFractionDigits();
    }

    /**
     * Find a currency by its code
     *
     * @param code ISO 4217 code
     * @return the currency
     * @throws IllegalArgumentException if the code is unknown
     */
    public static CurrencyCode getByCode(String code) {
        // Matches the constant name exactly: lower case codes throw IllegalArgumentException, and
        // a null code throws NullPointerException.
        return valueOf(code);
    }

    /**
     * Currencies of a locale's country
     *
     * @param locale locale
     * @return its currencies, or null when none is known
     */
    public static List<CurrencyCode> getByLocale(Locale locale) {
        // A locale without a region, or a country with no entry, returns null.
        return LOCALE_CURRENCIES.get(locale.getCountry());
    }
}
