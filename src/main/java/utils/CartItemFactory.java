package utils;

import java.util.HashMap;

import web.CartParams;

/**
 * The cart line of a product for the add-to-cart request (see {@link CartParams}).
 */
public final class CartItemFactory {

    private CartItemFactory() {
    }

    public static HashMap<String, String> create(String productId, String quantity) {
        return CartParams.create(productId, quantity);
    }
}
