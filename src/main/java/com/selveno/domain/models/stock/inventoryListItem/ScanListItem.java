package com.selveno.domain.models.stock.inventoryListItem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * One item of a stock list as scanned and counted in the truck: its identifiers and codes (item,
 * product, barcode, UPC, manufacturer and alternate codes), texts and images, bin location, pack
 * size, the counted, on-hand, maximum and order quantities, the job and manual-pick quantities
 * and the ids that link it to a job. Parcelled as its JSON form; sorted by name.
 */
public class ScanListItem implements Parcelable, Comparable<ScanListItem> {

    public int id;

    @SerializedName("item_id")
    public int itemId;

    @SerializedName("list_id")
    public int listId;

    @SerializedName("row_id")
    public int rowId;

    @SerializedName("list_item_id")
    public Integer listItemId;

    @SerializedName("job_id")
    public Integer jobId;

    @SerializedName("job_item_id")
    public Integer jobItemId;

    @SerializedName("stock_list_id")
    public Integer stockListId;

    @SerializedName("linked_row_id")
    public Integer linkedRowId;

    @SerializedName("product_id")
    public Integer productId;

    @SerializedName("line_id")
    public Integer lineId;

    public String name;

    @SerializedName("item_name")
    public String itemName;

    public String description;

    @SerializedName("product_info")
    public String productInfo;

    @SerializedName("product_number")
    public String productNumber;

    @SerializedName("product_code")
    public String productCode;

    @SerializedName("item_code")
    public String itemCode;

    @SerializedName("heiler_number")
    public String heilerNumber;

    public String barcode;

    public String upc;

    @SerializedName("manufacturer_number")
    public String manufacturerNumber;

    @SerializedName("alternate_code")
    public String alternateCode;

    @SerializedName("serial_number")
    public String serialNumber;

    public String brand;

    @SerializedName("supplier_code")
    public String supplierCode;

    public String image;

    @SerializedName("image_url")
    public String imageUrl;

    public String notes;

    @SerializedName("bin_location")
    public String binLocation;

    public String location;

    @SerializedName("location_detail")
    public String locationDetail;

    @SerializedName("pack_size")
    public String packSize;

    @SerializedName("error_message")
    public String errorMessage = "";

    public Integer quantity;

    @SerializedName("updated_quantity")
    public Integer updatedQuantity;

    @SerializedName("pending_quantity")
    public Integer pendingQuantity;

    @SerializedName("picked_count")
    public Integer pickedCount;

    @SerializedName("scanned_quantity")
    public Integer scannedQuantity;

    @SerializedName("counted_quantity")
    public Integer countedQuantity;

    @SerializedName("max_quantity")
    public Integer maxQuantity;

    @SerializedName("on_hand_quantity")
    public Integer onHandQuantity;

    @SerializedName("order_quantity")
    public Integer orderQuantity;

    @SerializedName("initial_order_quantity")
    public Integer initialOrderQuantity;

    @SerializedName("job_quantity")
    public Integer jobQuantity;

    @SerializedName("manual_pick_quantity")
    public Integer manualPickQuantity;

    public Integer value;

    @SerializedName("updated_value")
    public Integer updatedValue;

    /**
     * Text shown for the item: its description, else its item name, else its name.
     */
    public String getDescription() {
        return firstText(description, itemName, name);
    }

    /**
     * Id shown for the item: its item code, else its product number, else its heiler number.
     */
    public String getDisplayId() {
        return firstText(itemCode, productNumber, heilerNumber);
    }

    /**
     * True when the item is sold in packs of more than one unit.
     */
    public boolean hasPackSize() {
        return packCount() > 1;
    }

    /**
     * Quantity to order so that the counted stock is filled up to the maximum, in packs when the
     * item has a pack size (rounded up). 0 when the maximum is unknown or already reached.
     */
    public int calculateOrderQuantity(int counted) {
        if (maxQuantity == null || counted >= maxQuantity) {
            return 0;
        }
        int units = maxQuantity - counted;
        int pack = packCount();
        return pack > 1 ? (units + pack - 1) / pack : units;
    }

    /**
     * The order suggested from the on-hand stock, see {@link #calculateOrderQuantity(int)}; 0 when
     * the on-hand quantity is unknown.
     */
    public int getSuggestedQuantity() {
        return onHandQuantity == null ? 0 : calculateOrderQuantity(onHandQuantity);
    }

    /**
     * A quantity as shown in an input field: a missing or negative quantity shows as 0.
     */
    public int toDisplayQuantity(Integer quantity) {
        return quantity == null || quantity < 0 ? 0 : quantity;
    }

    public boolean hasSerialNumber() {
        return serialNumber != null && !serialNumber.trim().isEmpty();
    }

    /**
     * Orders items by name, ignoring case; items without a name come last.
     */
    @Override
    public int compareTo(ScanListItem other) {
        String mine = getDescriptionKey(this);
        String theirs = getDescriptionKey(other);
        if (mine == null) {
            return theirs == null ? 0 : 1;
        }
        if (theirs == null) {
            return -1;
        }
        return mine.compareToIgnoreCase(theirs);
    }

    private static String getDescriptionKey(ScanListItem item) {
        return item == null ? null : item.name;
    }

    private int packCount() {
        if (packSize == null) {
            return 0;
        }
        try {
            return Integer.parseInt(packSize.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String firstText(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelled as its JSON form, read back with Gson.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<ScanListItem> CREATOR = new Creator<ScanListItem>() {
        @Override
        public ScanListItem createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), ScanListItem.class);
        }

        @Override
        public ScanListItem[] newArray(int size) {
            return new ScanListItem[size];
        }
    };
}
