/*
 * Holds an AHRI match search's results and passes them as a Parcelable: writeToParcel turns the
 * whole object into one Gson JSON string, and CREATOR parses that string back into a new instance.
 */
package com.es.CEdev.models.ahri.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.es.CEdev.models.ahri.results.AhriSystem;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of an AHRI match search: the certified systems that match.
 */
public class AhriResponse implements Parcelable {

    /**
     * Stays an empty list when the JSON has no "results" key, because Gson keeps the value set by
     * the no-argument constructor.
     */
    @SerializedName("results")
    public List<AhriSystem> results = new ArrayList<>();

    public AhriResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<AhriResponse> CREATOR = new Creator<AhriResponse>() {
        @Override
        public AhriResponse createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), AhriResponse.class);
        }

        @Override
        public AhriResponse[] newArray(int size) {
            return new AhriResponse[size];
        }
    };
}
