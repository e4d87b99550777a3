package com.selveno.domain.models.stock.scanAndStockTruck;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.selveno.domain.models.stock.inventoryListItem.InventoryListItemResultData;

import java.lang.reflect.Type;

/**
 * Response of combining the job lists of a stock list, or of saving job items: the resulting item
 * list, sent as "combined_list" or "data"; combinedList and data both hold it.
 */
@JsonAdapter(CombineListsFromJobsResults.Deserializer.class)
public class CombineListsFromJobsResults {

    public InventoryListItemResultData combinedList;

    public InventoryListItemResultData data;

    /**
     * Reads the object from "combined_list" or "data" and sets it on every field.
     */
    static class Deserializer implements JsonDeserializer<CombineListsFromJobsResults> {

        @Override
        public CombineListsFromJobsResults deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            CombineListsFromJobsResults result = new CombineListsFromJobsResults();
            if (json == null || !json.isJsonObject()) {
                return result;
            }
            JsonObject object = json.getAsJsonObject();
            JsonElement element = null;
            for (String key : new String[] {"combined_list", "data"}) {
                if (object.has(key) && !object.get(key).isJsonNull()) {
                    element = object.get(key);
                    break;
                }
            }
            if (element != null) {
                InventoryListItemResultData value = context.deserialize(element, InventoryListItemResultData.class);
                result.combinedList = value;
                result.data = value;
            }
            return result;
        }
    }
}
