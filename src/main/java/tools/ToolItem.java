package tools;

import app.stock.model.StockCategory;

/**
 * One tile of the tools grid: the name it shows, its icon and the permission key it was made for.
 * The grid's tap dispatch reads the key as the tile's title; as a {@link StockCategory} row the
 * tile shows its name as name and description.
 */
public class ToolItem extends StockCategory {

    public String title;

    public String key;

    public ToolItem(String name, int iconRes, String key) {
        this.title = key;
        this.name = name;
        this.description = name;
        this.iconRes = iconRes;
        this.key = key;
    }
}
