/*
 * Converts one scanned list item into an InventoryUpdate, copying its ID, quantity and product
 * number and storing the list index as position.
 */
package app.contractor.web

import com.selveno.domain.models.stock.inventoryListItem.ScanListItem
import inventory.InventoryUpdate

object ScanItemMapper {
    @JvmStatic
    fun mapScanListItem(scanListItem: ScanListItem, index: Int): InventoryUpdate {
        val update = InventoryUpdate()
        update.position = index
        update.productId = scanListItem.productId
        update.quantity = scanListItem.quantity
        update.productNumber = scanListItem.productNumber
        // The serial number is copied only when the item reports one; otherwise InventoryUpdate
        // keeps its own default.
        if (scanListItem.hasSerialNumber()) {
            update.serialNumber = scanListItem.serialNumber
        }
        return update
    }
}
