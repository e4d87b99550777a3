package com.selveno.domain.models.documents;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the product documents (with metadata) request: the documents of the product.
 */
public class SuccessResultsDocuments {

    public List<Document> documents = new ArrayList<>();

    /**
     * One document of a product: its title and the URL it is opened from.
     */
    public static class Document {
        public String title;
        public String url;
    }
}
