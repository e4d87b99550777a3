package com.selveno.domain.models.stock.scanAndStockTruck;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the available shopping lists request of a stock list.
 */
public class AvailableShoppingListResult {

    @SerializedName("shopping_lists")
    public List<ShoppingListItem> shoppingLists = new ArrayList<>();

    /**
     * Same list as shoppingLists.
     */
    public List<ShoppingListItem> getLists() {
        return shoppingLists;
    }
}
