/*
 * Holds one document search hit, with a criteria key and a description that Gson fills and callers
 * only read through getters. It crosses a Parcel as one JSON string: writeToParcel serialises the
 * whole object and CREATOR parses that string back, so both sides depend on the same field names.
 */
package com.selveno.domain.models.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * One document found by a document search: its criteria key (the title) and description.
 * Parcelled as its JSON form.
 */
public class DataSearchDocs implements Parcelable {

    private String criteriaKey;

    private String description;

    public String getCriteriaKey() {
        return criteriaKey;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a single string; createFromParcel reads exactly that one string back.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<DataSearchDocs> CREATOR = new Creator<DataSearchDocs>() {
        @Override
        public DataSearchDocs createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), DataSearchDocs.class);
        }

        @Override
        public DataSearchDocs[] newArray(int size) {
            return new DataSearchDocs[size];
        }
    };
}
