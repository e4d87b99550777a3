/*
 * Wraps the list of banners under the JSON "data" key and passes it through a Parcel. A leading
 * byte marks whether the list exists. A null list is restored as null, while an empty list comes
 * back as an empty list.
 */
package com.selveno.domain.models.bannerModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BannerModel implements Parcelable {

    @SerializedName("data")
    @Expose
    private List<BannerData> banners = new ArrayList<>();

    public BannerModel() {
    }

    public List<BannerData> getBanners() {
        return banners;
    }

    /**
     * Accepts null, and writeToParcel and the Parcel constructor preserve that null.
     */
    public void setBanners(List<BannerData> banners) {
        this.banners = banners;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (banners == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(banners);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected BannerModel(Parcel in) {
        if (in.readByte() == 1) {
            banners = new ArrayList<>();
            // Passing the BannerData class loader lets readList find the BannerData CREATOR for
            // each element.
            in.readList(banners, BannerData.class.getClassLoader());
        } else {
            banners = null;
        }
    }

    public static final Creator<BannerModel> CREATOR = new Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel in) {
            return new BannerModel(in);
        }

        @Override
        public BannerModel[] newArray(int size) {
            return new BannerModel[size];
        }
    };
}
