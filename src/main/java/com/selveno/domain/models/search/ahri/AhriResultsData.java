package com.selveno.domain.models.search.ahri;

import android.os.Parcel;
import android.os.Parcelable;

import ahri.AhriMatch;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One AHRI matched system: its model and heiler numbers, ratings (SEER, EER, AFUE, BTUH, heating
 * capacity), the outdoor, indoor and furnace units with their PIM data, the system components,
 * the matches found for it and the price shown for it. Parcelled as its JSON form.
 */
public class AhriResultsData implements Parcelable {

    @SerializedName("model_number")
    public String modelNumber;

    @SerializedName("heiler_num")
    public String heilerNum;

    @SerializedName("system_code")
    public String systemCode;

    @SerializedName("dealer_number")
    public String dealerNumber;

    public Double seer;

    public Double eer;

    public Double afue;

    public Integer btuh;

    @SerializedName("heating_capacity")
    public Integer heatingCapacity;

    @SerializedName("formatted_price")
    public String formattedPrice;

    @SerializedName("outdoor_units")
    public List<OutdoorUnitModelsPim> outdoorUnits = new ArrayList<>();

    @SerializedName("indoor_units")
    public List<IndoorUnitModelsPim> indoorUnits = new ArrayList<>();

    @SerializedName("furnace_units")
    public List<FurnaceUnitModelsPim> furnaceUnits = new ArrayList<>();

    @SerializedName("pim_models")
    public List<OutdoorUnitModelsPim> pimModels = new ArrayList<>();

    public List<AhriProductBase> condensers = new ArrayList<>();

    public List<AhriProductBase> evaporators = new ArrayList<>();

    public List<AhriProductBase> furnaces = new ArrayList<>();

    @SerializedName("primary_products")
    public List<AhriProductBase> primaryProducts = new ArrayList<>();

    @SerializedName("secondary_products")
    public List<AhriProductBase> secondaryProducts = new ArrayList<>();

    @SerializedName("tertiary_products")
    public List<AhriProductBase> tertiaryProducts = new ArrayList<>();

    public List<AhriMatch> matches = new ArrayList<>();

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

    public static final Creator<AhriResultsData> CREATOR = new Creator<AhriResultsData>() {
        @Override
        public AhriResultsData createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), AhriResultsData.class);
        }

        @Override
        public AhriResultsData[] newArray(int size) {
            return new AhriResultsData[size];
        }
    };
}
