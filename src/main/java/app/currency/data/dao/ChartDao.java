package app.currency.data.dao;

/**
 * Access to the CHART table
 */
public interface ChartDao {
}
