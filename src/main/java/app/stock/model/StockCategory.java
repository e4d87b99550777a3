package app.stock.model;

/**
 * One row of the stock menu: its name, accessibility description, icon and, when shown, a count
 * badge.
 */
public class StockCategory {

    public String name;
    public String description;
    public int iconRes;
    public int count;
    public boolean showCount;

}
