package com.selveno.domain.models.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the document search: the documents found under "data". Parcelled as its JSON form
 * so a search result survives a saved instance state.
 */
public class SuccessSearchDocuments implements Parcelable {

    private List<DataSearchDocs> data = new ArrayList<>();

    public List<DataSearchDocs> getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<SuccessSearchDocuments> CREATOR = new Creator<SuccessSearchDocuments>() {
        @Override
        public SuccessSearchDocuments createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SuccessSearchDocuments.class);
        }

        @Override
        public SuccessSearchDocuments[] newArray(int size) {
            return new SuccessSearchDocuments[size];
        }
    };
}
