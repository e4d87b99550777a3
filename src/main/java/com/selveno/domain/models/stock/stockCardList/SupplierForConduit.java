package com.selveno.domain.models.stock.stockCardList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A supplier branch a stock list can order from through a conduit: supplier code, conduit id and
 * the account number and price type used with it. Parcelled as its JSON form.
 */
public class SupplierForConduit implements Parcelable {

    @SerializedName("supplier_code")
    private String supplierCode;

    @SerializedName("conduit_id")
    private String conduitId;

    @SerializedName("account_number")
    private String accountNumber;

    @SerializedName("account_price_type")
    private String accountPriceType;

    public String getSupplierCode() {
        return supplierCode;
    }

    /**
     * Null when the supplier is not reached through a conduit.
     */
    public String getConduitId() {
        return conduitId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountPriceType() {
        return accountPriceType;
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

    public static final Creator<SupplierForConduit> CREATOR = new Creator<SupplierForConduit>() {
        @Override
        public SupplierForConduit createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SupplierForConduit.class);
        }

        @Override
        public SupplierForConduit[] newArray(int size) {
            return new SupplierForConduit[size];
        }
    };
}
