package parts;

/**
 * Typeahead suggestions for a parts list search.
 */
public class PartsTypeaheadResponse {

}
