package util;

import java.util.HashMap;

import web.CartParams;

/**
 * The cart line of a product for the add-to-cart request (see {@link CartParams}).
 */
public final class ProductParams {

    private ProductParams() {
    }

    public static HashMap<String, String> build(String productId, String quantity) {
        return CartParams.create(productId, quantity);
    }
}
