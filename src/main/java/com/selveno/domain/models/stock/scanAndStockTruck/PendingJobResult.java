package com.selveno.domain.models.stock.scanAndStockTruck;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * Response of the job requests. The job arrives under "data" (or "job"/"pending_job"); data, job
 * and pendingJob all hold it.
 */
@JsonAdapter(PendingJobResult.Deserializer.class)
public class PendingJobResult {

    public PendingJob data;

    public PendingJob job;

    public PendingJob pendingJob;

    /**
     * Reads the object from "data" or "job" or "pending_job" and sets it on every field.
     */
    static class Deserializer implements JsonDeserializer<PendingJobResult> {

        @Override
        public PendingJobResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            PendingJobResult result = new PendingJobResult();
            if (json == null || !json.isJsonObject()) {
                return result;
            }
            JsonObject object = json.getAsJsonObject();
            JsonElement element = null;
            for (String key : new String[] {"data", "job", "pending_job"}) {
                if (object.has(key) && !object.get(key).isJsonNull()) {
                    element = object.get(key);
                    break;
                }
            }
            if (element != null) {
                PendingJob value = context.deserialize(element, PendingJob.class);
                result.data = value;
                result.job = value;
                result.pendingJob = value;
            }
            return result;
        }
    }
}
