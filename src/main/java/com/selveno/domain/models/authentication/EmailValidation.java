/*
 * Holds an email check result read from JSON through Gson names and lets it travel between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, since a Parcel carries no field names. CREATOR is what Android calls to rebuild
 * the object.
 */
package com.selveno.domain.models.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class EmailValidation implements Parcelable {
    @SerializedName("email")
    @Nullable
    public String email;
    @SerializedName("verdict")
    @Nullable
    public String verdict;
    @SerializedName("score")
    @Nullable
    public Float score;
    @SerializedName("suggestion")
    @Nullable
    public String suggestion;
    @SerializedName("local")
    @Nullable
    public String local;
    @SerializedName("host")
    @Nullable
    public String host;
    @SerializedName("source")
    @Nullable
    public String source;

    protected EmailValidation(Parcel in) {
        email = in.readString();
        verdict = in.readString();
        // A flag byte comes before the score so that a null score survives: 0 means null and no
        // float follows, while 1 means a float follows.
        if (in.readByte() == 0) {
            score = null;
        } else {
            score = in.readFloat();
        }
        suggestion = in.readString();
        local = in.readString();
        host = in.readString();
        source = in.readString();
    }

    public static final Creator<EmailValidation> CREATOR = new Creator<EmailValidation>() {
        @Override
        public EmailValidation createFromParcel(Parcel in) {
            return new EmailValidation(in);
        }

        @Override
        public EmailValidation[] newArray(int size) {
            return new EmailValidation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(verdict);
        // For example, a score of 0.75 is written as byte 1 followed by 0.75, and null is written
        // as byte 0 alone.
        if (score == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(score);
        }
        dest.writeString(suggestion);
        dest.writeString(local);
        dest.writeString(host);
        dest.writeString(source);
    }
}
