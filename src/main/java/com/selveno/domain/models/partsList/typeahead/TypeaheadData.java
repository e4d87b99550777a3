package com.selveno.domain.models.partsList.typeahead;


/**
 * One bill-of-materials typeahead suggestion: code, description and name. A code of "-1" marks a name-only row.
 */
public class TypeaheadData {

    public String code;

    public String description;

    public String name;
}
