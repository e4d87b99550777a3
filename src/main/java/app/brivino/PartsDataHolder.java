/*
 * Wraps one PartsData record together with two a_2 objects, inventorySubject and pricingSubject,
 * made by a_2.P() in init. PartsItemViewHolder.bind subscribes to those two to fill in stock and
 * price for the record.
 */
package app.brivino;

import com.selveno.domain.models.partsList.PartsData;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;

import xn.a_2;

public class PartsDataHolder
{
    public PartsData partsData;
    public a_2<Object> inventorySubject;
    public a_2<Object> pricingSubject;

    public PartsDataHolder()
    {
        init(new PartsData(), new DataInventory(), new DataPricing());
    }

    public PartsData getPartsData()
    {
        return partsData;
    }

    /**
     * Both constructors go through init, so each holder gets its own pair of objects, and the pair
     * is not shared with any other record.
     */
    public PartsDataHolder(PartsData partsData)
    {
        init(partsData, new DataInventory(), new DataPricing());
    }

    private void init(PartsData partsData, DataInventory inventory, DataPricing pricing)
    {
        this.partsData = partsData;
        inventorySubject = a_2.P();
        pricingSubject = a_2.P();
    }
}
