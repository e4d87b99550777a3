package usecase;

import java.util.List;

import com.selveno.domain.models.stock.scanAndStockTruck.AvailableShoppingListResult;
import com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem;

/**
 * Which of the available shopping lists the user's account can order from, for the warehouse
 * list: the orderable lists first, then the others, each group under its header row.
 */
public interface AccountEligibilityCheck {

    /** The lists of the result, grouped as described above (see {@code AccountEligibilityCheck.buildShoppingList}). */
    static List<ShoppingListItem> toShoppingListItems(AvailableShoppingListResult result) {
        return app.contractor.web.AccountEligibilityCheck.buildShoppingList(result);
    }
}
