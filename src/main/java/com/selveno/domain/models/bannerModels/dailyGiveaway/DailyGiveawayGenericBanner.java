/*
 * Holds the daily giveaway data attached to a banner: game id and name, prize names and date,
 * display and game start and end strings, registration and bonus flags, point totals, and light
 * and dark image URLs. It is parceled value by value with writeValue and readValue. The
 * constructor must therefore read the sixteen fields in the same order that writeToParcel writes
 * them.
 */
package com.selveno.domain.models.bannerModels.dailyGiveaway;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import images.ImageChooser;

public class DailyGiveawayGenericBanner implements Parcelable {

    @SerializedName("game_id")
    @Expose
    public String gameId    = "";

    @SerializedName("prize_name_1")
    @Expose
    public String prizeName1 = "";

    @SerializedName("prize_name_2")
    @Expose
    public String prizeName2 = "";

    @SerializedName("prize_date")
    @Expose
    public String prizeDate = "";

    @SerializedName("dark_image")
    @Expose
    private String darkImage = "";

    @SerializedName("image")
    @Expose
    private String image = "";

    @SerializedName("game_display_start")
    @Expose
    public String gameDisplayStart = "";

    @SerializedName("game_start")
    @Expose
    public String gameStart = "";

    @SerializedName("game_display_end")
    @Expose
    public String gameDisplayEnd = "";

    @SerializedName("game_end")
    @Expose
    public String gameEnd = "";

    @SerializedName("game_name")
    @Expose
    public String gameName = "";

    @SerializedName("registered")
    @Expose
    public boolean registered;

    @SerializedName("entry_bonus_earned")
    @Expose
    public boolean entryBonusEarned;

    /**
     * These are boxed Integers, so points missing from the JSON stay null, and that null passes
     * through writeValue and readValue unchanged.
     */
    @SerializedName("weeks_points")
    @Expose
    public Integer weeksPoints;

    @SerializedName("bonus_points")
    @Expose
    public Integer bonusPoints;

    @SerializedName("grand_prize_points")
    @Expose
    public Integer grandPrizePoints;

    /**
     * Rebuilds the object from a Parcel positioned at the first value writeToParcel wrote. Each
     * readValue returns the boxed type the matching writeValue stored, and the casts restore it.
     */
    public DailyGiveawayGenericBanner(Parcel in) {
        this.gameId               = (String) in.readValue(String.class.getClassLoader());
        this.prizeName1           = (String) in.readValue(String.class.getClassLoader());
        this.prizeName2           = (String) in.readValue(String.class.getClassLoader());
        this.prizeDate            = (String) in.readValue(String.class.getClassLoader());
        this.darkImage            = (String) in.readValue(String.class.getClassLoader());
        this.image                = (String) in.readValue(String.class.getClassLoader());
        this.gameDisplayStart     = (String) in.readValue(String.class.getClassLoader());
        this.gameStart            = (String) in.readValue(String.class.getClassLoader());
        this.gameDisplayEnd       = (String) in.readValue(String.class.getClassLoader());
        this.gameEnd              = (String) in.readValue(String.class.getClassLoader());
        // writeValue boxed the two flags to Boolean, and they are unboxed here into the primitive
        // fields.
        this.registered           = (Boolean) in.readValue(String.class.getClassLoader());
        this.entryBonusEarned     = (Boolean) in.readValue(String.class.getClassLoader());
        this.weeksPoints          = (Integer) in.readValue(String.class.getClassLoader());
        this.bonusPoints          = (Integer) in.readValue(String.class.getClassLoader());
        this.grandPrizePoints     = (Integer) in.readValue(String.class.getClassLoader());
        // gameName is read last because writeToParcel writes it last, even though it is declared
        // before the flags. Moving it on only one side would shift every value after it.
        this.gameName             = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Passes the mode flag and both image URLs to ImageChooser, the same way BannerData chooses
     * its image.
     */
    public String getImageUrl(boolean isDarkMode) {
        return ImageChooser.choose(isDarkMode, darkImage, image);
    }

    public static final Creator<DailyGiveawayGenericBanner> CREATOR = new Creator<DailyGiveawayGenericBanner>() {
        @Override
        public DailyGiveawayGenericBanner createFromParcel(Parcel in) {
            return new DailyGiveawayGenericBanner(in);
        }

        @Override
        public DailyGiveawayGenericBanner[] newArray(int size) {
            return new DailyGiveawayGenericBanner[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(gameId);
        dest.writeValue(prizeName1);
        dest.writeValue(prizeName2);
        dest.writeValue(prizeDate);
        dest.writeValue(darkImage);
        dest.writeValue(image);
        dest.writeValue(gameDisplayStart);
        dest.writeValue(gameStart);
        dest.writeValue(gameDisplayEnd);
        dest.writeValue(gameEnd);
        // writeValue boxes these primitive flags to Boolean, and the constructor casts them back.
        dest.writeValue(registered);
        dest.writeValue(entryBonusEarned);
        dest.writeValue(weeksPoints);
        dest.writeValue(bonusPoints);
        dest.writeValue(grandPrizePoints);
        dest.writeValue(gameName);
    }

    /**
     * Returns 0 because none of the written values carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
