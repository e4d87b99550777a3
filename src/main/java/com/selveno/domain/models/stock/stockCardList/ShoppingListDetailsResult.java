package com.selveno.domain.models.stock.stockCardList;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the shopping list details request: the items still to be picked.
 */
public class ShoppingListDetailsResult {

    public List<Item> items = new ArrayList<>();

    /**
     * One item of the shopping list.
     */
    public static class Item {

        @SerializedName("item_code")
        public String itemCode;

        public String description;

        public Integer quantity;
    }
}
