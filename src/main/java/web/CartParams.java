package web;

import java.util.HashMap;

/**
 * One cart line as the add-to-cart request takes it: the product id and the quantity, under
 * "product_id" and "quantity".
 */
public final class CartParams {

    private CartParams() {
    }

    /** The cart line; a missing or blank quantity counts as "1". */
    public static HashMap<String, String> create(String productId, String quantity) {
        HashMap<String, String> line = new HashMap<>();
        line.put("product_id", productId);
        line.put("quantity", (quantity == null || quantity.trim().isEmpty()) ? "1" : quantity.trim());
        return line;
    }
}
