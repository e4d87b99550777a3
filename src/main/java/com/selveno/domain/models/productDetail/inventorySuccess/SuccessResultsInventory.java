package com.selveno.domain.models.productDetail.inventorySuccess;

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
 * Response of an inventory request: one DataInventory per requested product. Some inventory
 * endpoints send the list as "data", others as "results"; the deserializer fills both fields with
 * the one list. Parcelled as its JSON form so it survives a saved instance state.
 */
@JsonAdapter(SuccessResultsInventory.Deserializer.class)
public class SuccessResultsInventory implements Parcelable {

    public List<DataInventory> data = new ArrayList<>();

    public List<DataInventory> results = data;

    /**
     * Reads the list from "data" or, when absent, from "results".
     */
    static class Deserializer implements JsonDeserializer<SuccessResultsInventory> {

        @Override
        public SuccessResultsInventory deserialize(JsonElement json, Type typeOfT,
                                                   JsonDeserializationContext context) throws JsonParseException {
            SuccessResultsInventory result = new SuccessResultsInventory();
            if (json == null || !json.isJsonObject()) {
                return result;
            }
            JsonObject object = json.getAsJsonObject();
            JsonElement list = object.has("data") && !object.get("data").isJsonNull()
                    ? object.get("data") : object.get("results");
            if (list != null && list.isJsonArray()) {
                for (JsonElement element : list.getAsJsonArray()) {
                    result.data.add(context.<DataInventory>deserialize(element, DataInventory.class));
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
     * Parcelled as its JSON form ({"data": [...]}), read back with Gson.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonObject object = new JsonObject();
        object.add("data", new Gson().toJsonTree(data));
        dest.writeString(object.toString());
    }

    public static final Creator<SuccessResultsInventory> CREATOR = new Creator<SuccessResultsInventory>() {
        @Override
        public SuccessResultsInventory createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SuccessResultsInventory.class);
        }

        @Override
        public SuccessResultsInventory[] newArray(int size) {
            return new SuccessResultsInventory[size];
        }
    };
}
