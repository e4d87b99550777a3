package whereused;

import model.SearchResults;

/**
 * Response of the where-used parts search; it is the search results the where-used screen shows.
 */
public class WhereUsedPartsModelsResponse extends SearchResults {

}
