package com.selveno.domain.models.documents;

/**
 * Response of the document typeahead request; callers only pass it on as a whole.
 */
public class SuccessTypeaheadDocuments {
}
