package parts;

/**
 * Typeahead of the equipment models a part is used in.
 */
public class PartModelsTypeahead extends whereused.WhereUsedSuggestionsResponse {

}
