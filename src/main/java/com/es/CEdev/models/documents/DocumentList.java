package com.es.CEdev.models.documents;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import items.DocumentItem;

/**
 * Documents found for a product or a document search.
 */
public class DocumentList {

    @SerializedName("documents")
    private List<DocumentItem> documents = new ArrayList<>();

    public List<DocumentItem> getDocuments() {
        return documents;
    }
}
