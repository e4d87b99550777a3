package tools;

import app.stock.model.StockCategory;

/**
 * One tile of the tools grid: its title, its icon and the permission key it was made for. As a
 * {@link StockCategory} row it shows the title as its name and description.
 */
public class ToolItem extends StockCategory {

    public String title;

    public String key;

    public ToolItem(String title, int iconRes, String key) {
        this.title = title;
        this.name = title;
        this.description = title;
        this.iconRes = iconRes;
        this.key = key;
    }
}
