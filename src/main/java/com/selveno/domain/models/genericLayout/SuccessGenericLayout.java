package com.selveno.domain.models.genericLayout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the generic layout request: the cards of a page in display order. Parcelled as its
 * JSON form so a page survives a saved instance state.
 */
public class SuccessGenericLayout implements Parcelable {

    @SerializedName("layouts")
    private List<GenericLayoutData> layouts = new ArrayList<>();

    /**
     * The cards of the page; never null.
     */
    public List<GenericLayoutData> getLayouts() {
        if (layouts == null) {
            layouts = new ArrayList<>();
        }
        return layouts;
    }

    public void setLayouts(List<GenericLayoutData> layouts) {
        this.layouts = layouts;
    }

    /**
     * The same list as {@link #getLayouts()}; adapters add and remove rows through it.
     */
    public List<GenericLayoutData> getItems() {
        return getLayouts();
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

    public static final Creator<SuccessGenericLayout> CREATOR = new Creator<SuccessGenericLayout>() {
        @Override
        public SuccessGenericLayout createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SuccessGenericLayout.class);
        }

        @Override
        public SuccessGenericLayout[] newArray(int size) {
            return new SuccessGenericLayout[size];
        }
    };
}
