package com.selveno.domain.models.partsList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the parts model search: the models found. Parcelled as its JSON form so a search
 * result survives a saved instance state.
 */
public class PartsSearch implements Parcelable {

    public List<PartsData> parts = new ArrayList<>();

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

    public static final Creator<PartsSearch> CREATOR = new Creator<PartsSearch>() {
        @Override
        public PartsSearch createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), PartsSearch.class);
        }

        @Override
        public PartsSearch[] newArray(int size) {
            return new PartsSearch[size];
        }
    };
}
