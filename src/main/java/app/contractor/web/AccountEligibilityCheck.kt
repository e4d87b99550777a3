package app.contractor.web

import com.selveno.domain.models.stock.scanAndStockTruck.AvailableShoppingListResult
import com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem
import n3.StringIds

object AccountEligibilityCheck {
    @JvmStatic
    fun buildShoppingList(availableShoppingListResult: AvailableShoppingListResult): MutableList<ShoppingListItem> {
        // The result keeps the input order within each group: valid items first, then invalid
        // ones.
        val shoppingListItems = availableShoppingListResult.lists

        // an example initial shopping item list
        // [true, false, false, true, false, true]

        // get valid list and for each valid item add item to separate list
        val result = shoppingListItems.fold(Pair(mutableListOf<ShoppingListItem>(), mutableListOf<ShoppingListItem>()))
        { acc, item ->
            if (item.isValid()) {
                acc.first.add(item)
            } else {
                acc.second.add(item)
            }
            acc
        }

        var validShoppingList = result.first
        var invalidShoppingList = result.second

        // make mutable copies
        val validShoppingListCopy = validShoppingList.toMutableList()
        val invalidShoppingListCopy = invalidShoppingList.toMutableList()

        if (validShoppingListCopy.isNotEmpty()) {
            // Headers are added only to non-empty groups, so an empty input returns an empty list.
            validShoppingListCopy.add(0, ShoppingListItem(StringIds.valid_shopping_lists_header))
        }

        if (invalidShoppingListCopy.isNotEmpty()) {
            invalidShoppingListCopy.add(0, ShoppingListItem(StringIds.invalid_shopping_lists_header))
        }

        // For the example above, the result is [valid header, 3 valid, invalid header, 3 invalid],
        // which is 8 entries.
        validShoppingListCopy.addAll(invalidShoppingListCopy) // append invalidShoppingListCopy to validShoppingListCopy

        return validShoppingListCopy
    }
}
