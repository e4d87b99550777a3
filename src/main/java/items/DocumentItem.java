package items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;

import subjects.Subject;

/**
 * One row of a result list. It either wraps a search object (a supersession, an AHRI result, a
 * product search result...), read as data or item, or describes a document by its criteria key and
 * description. Availability and price arrive later through its subjects.
 */
public class DocumentItem {

    @SerializedName("criteria_key")
    @Expose
    private String criteriaKey;

    @SerializedName("description")
    @Expose
    private String description;

    /** The wrapped search object; the same object as {@link #item}. */
    public transient Object data;

    /** The wrapped search object; the same object as {@link #data}. */
    public transient Object item;

    /** Emits the row's inventory ({@link DataInventory}). */
    public transient Subject<Object> availability = Subject.create();

    /** Emits the row's pricing ({@link DataPricing}). */
    public transient Subject<Object> priceData = Subject.create();

    public transient boolean showDivider = true;

    public transient boolean inStock;

    public transient boolean inStore;

    public transient boolean selected;

    /** Whether the row is a product search result. */
    public transient boolean productSearch;

    public DocumentItem() {
    }

    public DocumentItem(Object data) {
        this.data = data;
        this.item = data;
    }

    public String getCriteriaKey() {
        return criteriaKey;
    }

    public void setCriteriaKey(String criteriaKey) {
        this.criteriaKey = criteriaKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInventory(DataInventory inventory) {
        availability.onNext(inventory);
    }

    public void setPricing(DataPricing pricing) {
        priceData.onNext(pricing);
    }
}
