package com.selveno.domain.models.search.ahri;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Response of an AHRI search: status, message and the matched systems. The systems arrive as
 * "results" or "data"; the deserializer puts them in one list that both results and resultsData
 * refer to. Parcelled as its JSON form.
 */
@JsonAdapter(AhriSearchResults.Deserializer.class)
public class AhriSearchResults implements Parcelable {

    public List<AhriResultsData> results = new ArrayList<>();

    public List<AhriResultsData> resultsData = results;

    private Integer status;

    private String message;

    /**
     * Status sent by the server; 0 with a message means the search failed with that message.
     */
    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Reads status, message and the systems from "results" or, when absent, "data".
     */
    static class Deserializer implements JsonDeserializer<AhriSearchResults> {

        @Override
        public AhriSearchResults deserialize(JsonElement json, Type typeOfT,
                                             JsonDeserializationContext context) throws JsonParseException {
            AhriSearchResults result = new AhriSearchResults();
            if (json == null || !json.isJsonObject()) {
                return result;
            }
            JsonObject object = json.getAsJsonObject();
            JsonElement status = object.get("status");
            if (status != null && status.isJsonPrimitive() && status.getAsJsonPrimitive().isNumber()) {
                result.status = status.getAsInt();
            }
            JsonElement message = object.get("message");
            if (message != null && !message.isJsonNull()) {
                result.message = message.getAsString();
            }
            JsonElement list = object.has("results") && !object.get("results").isJsonNull()
                    ? object.get("results") : object.get("data");
            if (list != null && list.isJsonArray()) {
                for (JsonElement element : list.getAsJsonArray()) {
                    result.results.add(context.<AhriResultsData>deserialize(element, AhriResultsData.class));
                }
            }
            return result;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelled as its JSON form ({"status", "message", "results"}), read back with Gson.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonObject object = new JsonObject();
        if (status != null) {
            object.addProperty("status", status);
        }
        if (message != null) {
            object.addProperty("message", message);
        }
        object.add("results", new Gson().toJsonTree(results));
        dest.writeString(object.toString());
    }

    public static final Creator<AhriSearchResults> CREATOR = new Creator<AhriSearchResults>() {
        @Override
        public AhriSearchResults createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), AhriSearchResults.class);
        }

        @Override
        public AhriSearchResults[] newArray(int size) {
            return new AhriSearchResults[size];
        }
    };
}
