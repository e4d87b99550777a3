package com.es.CEdev.models.o.a;

import com.es.CEdev.models.stock.inventory.InventoryResponse;
import com.es.CEdev.models.stock.pricing.PricingItem;

import java.io.Serializable;

/**
 * One unit of an AHRI matched system (outdoor unit, indoor coil or furnace), with the stock and
 * price found for it.
 */
public abstract class MatchItem implements Serializable {

    private InventoryResponse.Item inventory;
    private PricingItem pricing;

    public void setInventory(InventoryResponse.Item inventory) {
        this.inventory = inventory;
    }

    public void setPricing(PricingItem pricing) {
        this.pricing = pricing;
    }

}
