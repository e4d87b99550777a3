package banners;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A product promoted by a banner, holding the banner's image and title.
 */
public class BannerProduct {

    @SerializedName("banner")
    @Expose
    private Banner banner;

    public Banner getBanner() {
        return banner;
    }

    /**
     * Image and title shown for a banner.
     */
    public static class Banner {

        @SerializedName("image_url")
        @Expose
        private String imageUrl;

        @SerializedName("title")
        @Expose
        private String title;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }
    }
}
