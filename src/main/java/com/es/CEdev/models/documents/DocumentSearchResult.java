package com.es.CEdev.models.documents;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a document search: the criteria key the documents are listed by, and what they
 * describe.
 */
public class DocumentSearchResult implements Serializable {

    @SerializedName("criteria_key")
    private String criteriaKey;

    @SerializedName("description")
    private String description;

    public DocumentSearchResult() {
    }

    public DocumentSearchResult(String criteriaKey, String description) {
        this.criteriaKey = criteriaKey;
        this.description = description;
    }

    public String getCriteriaKey() {
        return criteriaKey;
    }

    public String getDescription() {
        return description;
    }
}
