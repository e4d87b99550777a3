/*
 * Describes one banner from a JSON feed: light and dark image URLs, size and aspect values, how
 * long it is shown, and optional daily giveaway data. Gson fills it through the no-arg
 * constructor, so the field defaults remain for keys the JSON omits. The detail image getters fall
 * back to the main images. The Parcel constructor and writeToParcel exchange the twelve fields in
 * one fixed order.
 */
package com.selveno.domain.models.bannerModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.bannerModels.dailyGiveaway.DailyGiveawayGenericBanner;

import images.ImageChooser;

public class BannerData implements Parcelable {

    @SerializedName("type")
    @Expose
    public String type = "";

    @SerializedName("uri")
    @Expose
    public String uri = "";

    @SerializedName("dark_image")
    @Expose
    private String darkImage = "";

    @SerializedName("image")
    @Expose
    private String image = "";

    @SerializedName("height")
    @Expose
    public int height = 0;

    @SerializedName("aspect_width")
    @Expose
    public int aspectWidth = 0;

    @SerializedName("aspect_height")
    @Expose
    public int aspectHeight = 0;

    /**
     * Stays 8 when the JSON has no display_duration.
     */
    @SerializedName("display_duration")
    @Expose
    private int displayDuration = 8;

    @SerializedName("data")
    @Expose
    public DailyGiveawayGenericBanner data;

    @SerializedName("is_browser_targeted")
    @Expose
    public Boolean isBrowserTargeted = false;

    @SerializedName("detail_dark_image")
    @Expose
    private String detailDarkImage = "";

    @SerializedName("detail_image")
    @Expose
    private String detailImage = "";

    public BannerData() {
    }

    public int getDisplayDuration() {
        return displayDuration;
    }

    /**
     * Passes the mode flag and both URLs to ImageChooser and returns whatever it picks.
     */
    public String getImageUrl(boolean isDarkMode) {
        return ImageChooser.choose(isDarkMode, darkImage, image);
    }

    /**
     * Falls back to the main dark image when the detail one is null, empty or whitespace only. For
     * example, "  " trims to "", so darkImage is returned.
     */
    public String getDetailDarkImage() {
        if (detailDarkImage == null || detailDarkImage.trim().isEmpty()) {
            return darkImage;
        } else {
            return detailDarkImage;
        }
    }

    /**
     * Applies the same fallback to the light image. While detailImage is blank, setImage also
     * changes what this method returns.
     */
    public String getDetailImage() {
        if (detailImage == null || detailImage.trim().isEmpty()) {
            return image;
        } else {
            return detailImage;
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. Strings, the nested banner and the Boolean
     * use readValue, so nulls come back as null, while the four ints are plain reads.
     */
    protected BannerData(Parcel in) {
        this.type                 = (String) in.readValue(String.class.getClassLoader());
        this.uri                  = (String) in.readValue(String.class.getClassLoader());
        this.darkImage            = (String) in.readValue(String.class.getClassLoader());
        this.image                = (String) in.readValue(String.class.getClassLoader());
        this.height               = in.readInt();
        this.aspectWidth          = in.readInt();
        this.aspectHeight         = in.readInt();
        this.displayDuration      = in.readInt();
        this.data                 = (DailyGiveawayGenericBanner) in.readValue(DailyGiveawayGenericBanner.class.getClassLoader());
        this.isBrowserTargeted    = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.detailDarkImage  = (String) in.readValue(String.class.getClassLoader());
        this.detailImage      = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Creator<BannerData> CREATOR = new Creator<BannerData>() {
        @Override
        public BannerData createFromParcel(Parcel in) {
            return new BannerData(in);
        }

        @Override
        public BannerData[] newArray(int size) {
            return new BannerData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(type);
        dest.writeValue(uri);
        dest.writeValue(darkImage);
        dest.writeValue(image);
        dest.writeInt(height);
        dest.writeInt(aspectWidth);
        dest.writeInt(aspectHeight);
        dest.writeInt(displayDuration);
        // writeValue records the nested banner as a Parcelable, so readValue rebuilds it through
        // its own CREATOR. A null data is kept as null.
        dest.writeValue(data);
        dest.writeValue(isBrowserTargeted);
        dest.writeValue(detailDarkImage);
        dest.writeValue(detailImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
