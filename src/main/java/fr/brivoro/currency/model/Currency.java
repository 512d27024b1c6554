package fr.brivoro.currency.model;

/**
 * One quoted currency, stored as a CURRENCY row
 */
public class Currency {

    /**
     * Currency code
     */
    private String code;

    /**
     * Display name
     */
    private String name;

    /**
     * Name without accents, for search
     */
    private String nameWithoutAccent;

    /**
     * Units of this currency for one unit of the quotes' base, as text
     */
    private String price;

    /**
     * Flag drawable id
     */
    private int icon;

    /**
     * Flag drawable name
     */
    private String iconName;

    /**
     * Names of the countries using it, for search
     */
    private String countries;

    /**
     * Symbol
     */
    private String symbol;

    /**
     * Number of decimals
     */
    private int nbDecimal;

    /**
     * Kind of quote, as received; not stored
     */
    private CurrencyType type;

    public String getCode() {
        return code;
    }

    /**
     * findByCode matches on this value exactly.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameWithoutAccent() {
        return nameWithoutAccent;
    }

    public void setNameWithoutAccent(String nameWithoutAccent) {
        this.nameWithoutAccent = nameWithoutAccent;
    }

    /**
     * new BigDecimal parses it in HomeFragment, so it must use a dot and no grouping.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getCountries() {
        return countries;
    }

    public void setCountries(String countries) {
        this.countries = countries;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getNbDecimal() {
        return nbDecimal;
    }

    public void setNbDecimal(int nbDecimal) {
        this.nbDecimal = nbDecimal;
    }

    /**
     * There is no setter, and the CURRENCY mapping neither reads nor writes a type, so rows loaded
     * from the database have null here.
     */
    public CurrencyType getType() {
        return type;
    }
}
