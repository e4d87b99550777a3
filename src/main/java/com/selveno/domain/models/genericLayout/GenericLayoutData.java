package com.selveno.domain.models.genericLayout;

import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.bannerModels.BannerData;

import java.util.List;

/**
 * One entry of a generic (landing) layout: the card it shows, identified by name, type or key,
 * with its module data, its banners and whether it is hidden or disabled.
 */
public class GenericLayoutData {

    public List<BannerData> banners;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("key")
    private String key;

    @SerializedName("status")
    private Status status;

    @SerializedName("state")
    private State state;

    @SerializedName("data")
    private GenericModuleData data;

    /**
     * The card identifier. Layouts built in the app often set only the type, so the name falls
     * back to the type and then to the key.
     */
    public String getName() {
        return firstNonNull(name, type, key);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The card type, falling back to the name and then to the key.
     */
    public String getType() {
        return firstNonNull(type, name, key);
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The card key, falling back to the name and then to the type.
     */
    public String getKey() {
        return firstNonNull(key, name, type);
    }

    /**
     * Visibility of the card; a card without a status is visible.
     */
    public Status getStatus() {
        return status == null ? Status.VISIBLE : status;
    }

    /**
     * Whether the card is enabled; a card without a state is enabled.
     */
    public State getState() {
        return state == null ? State.ENABLED : state;
    }

    /**
     * The module data of the card. A card without data gets an empty one, kept for later calls.
     */
    public GenericModuleData getData() {
        if (data == null) {
            data = new GenericModuleData();
        }
        return data;
    }

    /**
     * Same object as {@link #getData()}.
     */
    public GenericModuleData getModuleData() {
        return getData();
    }

    private static String firstNonNull(String first, String second, String third) {
        if (first != null) {
            return first;
        }
        return second != null ? second : third;
    }

    /**
     * Visibility of a card.
     */
    public enum Status {
        @SerializedName("visible")
        VISIBLE,
        @SerializedName("hidden")
        HIDDEN;

        public boolean isHidden() {
            return this == HIDDEN;
        }
    }

    /**
     * Whether a card is enabled.
     */
    public enum State {
        @SerializedName("enabled")
        ENABLED,
        @SerializedName("disabled")
        DISABLED;

        public boolean isDisabled() {
            return this == DISABLED;
        }
    }
}
