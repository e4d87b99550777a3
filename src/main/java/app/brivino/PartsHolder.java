/*
 * Keeps a PartsList with its latest DataInventory and DataPricing, plus the session and active
 * flag inherited from ValueHolder. setInventory and setPricing store the value first and then pass
 * it to onNext on the matching field. Code subscribed to inventorySubject or pricingSubject
 * therefore runs after the field already holds the new value.
 */
package app.brivino;

import com.selveno.domain.models.partsList.PartsList;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;

import app.session.UserSession;

import rx.functions.Action1;

import xn.a_2;

public class PartsHolder extends ValueHolder
{
    public PartsList partsList;
    public DataInventory inventory;
    public DataPricing pricing;
    public a_2<Object> inventorySubject;
    public a_2<Object> pricingSubject;
    /**
     * Each call flips active, whatever value it receives, so two calls bring back the state it had
     * before.
     */
    public Action1 toggleListener = new Action1()
    {
        @Override
        public void call(Object value)
        {
            active = !active;
        }
    };

    public PartsHolder(UserSession session, PartsList partsList)
    {
        super(session);
        initData(session, partsList, new DataInventory(), new DataPricing());
    }

    private void initData(UserSession session, PartsList partsList, DataInventory inventory, DataPricing pricing)
    {
        this.partsList = partsList;
        this.inventory = inventory;
        this.pricing = pricing;
        inventorySubject = a_2.P();
        pricingSubject = a_2.P();
    }

    public void setInventory(DataInventory inventory)
    {
        this.inventory = inventory;
        inventorySubject.onNext(inventory);
    }

    public void setPricing(DataPricing pricing)
    {
        this.pricing = pricing;
        pricingSubject.onNext(pricing);
    }
}
