package facets;

/**
 * Response of the product search facets request.
 */
public class SearchFacets extends ProductSearchResponse {

}
