package app.products;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;

import app.locator.ServiceLocator;
import app.session.UserSession;
import product.ProductAssociated;
import rx.subjects.BehaviorSubject;
import subjects.Subject2;

/**
 * A product row of a search or associated products list: the search result itself, its
 * availability state, and the inventory (details) and pricing that arrive later through its
 * subjects.
 */
public class ProductModel extends ProductAssociated {

    private static final long serialVersionUID = 1L;

    /**
     * Whether a product can be ordered and whether its availability is shown.
     */
    public enum State {
        AVAILABLE,
        RESTRICTED,
        UNAVAILABLE;

        public boolean isUnavailable() {
            return this == UNAVAILABLE;
        }

        public boolean isRestricted() {
            return this == RESTRICTED;
        }

        /**
         * Only products that can be ordered show their stock availability.
         */
        public boolean showsAvailability() {
            return this == AVAILABLE;
        }
    }

    @SerializedName("product_name")
    @Expose
    public String productName;

    @SerializedName("requires_branch_contact")
    @Expose
    public boolean requiresBranchContact;

    public State state = State.AVAILABLE;

    /**
     * The search result this row shows.
     */
    public transient DataProductSearch productDetail;

    public transient UserSession session;

    /**
     * Emits the product's inventory ({@link DataInventory}) or null when none could be loaded; a
     * new subscriber gets the last one.
     */
    public transient Subject2<Object> details;

    /**
     * Emits the product's pricing ({@link DataPricing}) or null when none could be loaded; a new
     * subscriber gets the last one.
     */
    public transient Subject2<Object> pricing;

    public transient xn.a_2<Object> inventorySubject;

    public transient xn.a_2<Object> pricingSubject;

    private transient DataInventory inventory;

    public ProductModel(DataProductSearch data) {
        this();
        this.productDetail = data;
        this.productId = data.getProductId();
        this.productNumber = data.getHeilerNumber();
        this.productName = data.getProductName();
    }

    /**
     * For products read from JSON (associated products), which have no search result.
     */
    protected ProductModel() {
        this.session = ServiceLocator.get(UserSession.class);
        // A row bound after they arrived (scrolled into view later) is handed the last ones.
        this.details = new Subject2<Object>(BehaviorSubject.create()) { };
        this.pricing = new Subject2<Object>(BehaviorSubject.create()) { };
        this.inventorySubject = xn.a_2.P();
        this.pricingSubject = xn.a_2.P();
    }

    public DataProductSearch getProduct() {
        return productDetail;
    }

    public DataProductSearch getData() {
        return productDetail;
    }

    /**
     * The last inventory set on this product, or null before any arrived.
     */
    public DataInventory getDetails() {
        return inventory;
    }

    /**
     * Stores the inventory and hands it to the rows listening on either inventory subject.
     */
    public void setInventory(DataInventory inventory) {
        this.inventory = inventory;
        details.onNext(inventory);
        inventorySubject.onNext(inventory);
    }

    /**
     * Hands the pricing to the rows listening on either pricing subject.
     */
    public void setPricing(DataPricing pricing) {
        this.pricing.onNext(pricing);
        pricingSubject.onNext(pricing);
    }
}
