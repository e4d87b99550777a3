package com.selveno.domain.models.documents;

/**
 * One document typeahead suggestion. A code of "-1" marks a name-only row; searchAll marks the
 * "search all" row.
 */
public class DataTypeaheadDocs {

    public boolean searchAll;

    private String code;

    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
