package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One daily giveaway prize: what it is (brand, model, name, description, value, image), the day
 * it is given away, and the claim link of each brand.
 */
public class GiveawayPrize implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("brand")
    @Expose
    public String brand;

    @SerializedName("model")
    @Expose
    public String model;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("description")
    @Expose
    public String description;

    @SerializedName("value")
    @Expose
    public String value;

    @SerializedName("image_url")
    @Expose
    public String imageUrl;

    /** Day of the draw, as an ISO timestamp. */
    @SerializedName("date")
    @Expose
    public String date;

    @SerializedName("claim_links")
    @Expose
    public ClaimLinks claimLinks;

    /**
     * Where to claim the prize, per brand.
     */
    public static class ClaimLinks implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("ce_url")
        @Expose
        public String ceUrl;

        @SerializedName("bk_url")
        @Expose
        public String bkUrl;

        @SerializedName("gm_url")
        @Expose
        public String gmUrl;

        @SerializedName("ecm_url")
        @Expose
        public String ecmUrl;

        @SerializedName("fcs_url")
        @Expose
        public String fcsUrl;

        @SerializedName("hc_url")
        @Expose
        public String hcUrl;

        @SerializedName("hm_url")
        @Expose
        public String hmUrl;
    }
}
