package com.selveno.domain.models.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The user's order notification subscription: the status options and the delivery types (SMS,
 * e-mail, push). Parcelled as its JSON form so it can be handed to a dialog.
 */
public class NotificationSubscriptions implements Parcelable {

    public ArrayList<NotificationOption> options = new ArrayList<>();

    public ArrayList<NotificationType> types = new ArrayList<>();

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

    public static final Creator<NotificationSubscriptions> CREATOR = new Creator<NotificationSubscriptions>() {
        @Override
        public NotificationSubscriptions createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), NotificationSubscriptions.class);
        }

        @Override
        public NotificationSubscriptions[] newArray(int size) {
            return new NotificationSubscriptions[size];
        }
    };
}
