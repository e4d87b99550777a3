package com.selveno.domain.models.branchInformation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One branch as returned by the branch lookup: identity, contact numbers, position, distance from
 * the search point and postal address. Parcelled as its JSON form.
 */
public class DataBranchInformation implements Parcelable {

    public String id;

    @SerializedName("branch_id")
    public String branchId;

    @SerializedName("branch_code")
    public String branchCode;

    @SerializedName("branch_name")
    public String branchName;

    public String name;

    @SerializedName("market_code")
    public String marketCode;

    public String phone;

    @SerializedName("secondary_phone")
    public String secondaryPhone;

    public String mobile;

    public String sms;

    public double latitude;

    public double longitude;

    /**
     * Distance from the searched location, null when the lookup had no location.
     */
    public Double distance;

    public BranchAddress address;

    /**
     * Opening hours, one entry per day the branch opens.
     */
    public List<BranchHours> hours;

    /**
     * Postal address of a branch.
     */
    public static class BranchAddress {

        @SerializedName("address_1")
        private String addressLine1;
        @SerializedName("address_2")
        private String addressLine2;
        private String city;
        @SerializedName("state_code")
        private String stateCode;
        @SerializedName("postal_code")
        private String postalCode;

        public String getAddressLine1() {
            return addressLine1;
        }

        public String getAddressLine2() {
            return addressLine2;
        }

        public String getCity() {
            return city;
        }

        public String getStateCode() {
            return stateCode;
        }

        /**
         * The state's code, for example "CA".
         */
        public String getState() {
            return stateCode;
        }

        public String getPostalCode() {
            return postalCode;
        }
    }

    /**
     * Opening hours of a branch on one day: day of week (as in {@link java.util.Calendar}) and the
     * opening and closing times as "HH:mm".
     */
    public static class BranchHours {
        public int day;
        public String open;
        public String close;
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

    public static final Creator<DataBranchInformation> CREATOR = new Creator<DataBranchInformation>() {
        @Override
        public DataBranchInformation createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), DataBranchInformation.class);
        }

        @Override
        public DataBranchInformation[] newArray(int size) {
            return new DataBranchInformation[size];
        }
    };
}
