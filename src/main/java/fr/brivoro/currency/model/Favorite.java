package fr.brivoro.currency.model;

/**
 * A favourite currency, stored as a FAVORITE row
 */
public class Favorite {

    /**
     * Currency code
     */
    private String code;

    /**
     * Position in the favourites, from 1
     */
    private int order;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Stored as FAV_ORDER. getBuilt sorts by it, so equal orders come back in no fixed order.
     */
    public void setOrder(int order) {
        this.order = order;
    }
}
