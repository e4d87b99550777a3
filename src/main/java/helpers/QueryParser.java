package helpers;

import java.util.HashMap;

import app.contractor.web.Utility;

/**
 * Reads the query parameters of a deep link.
 */
public final class QueryParser {

    private QueryParser() {
    }

    /** The link's query parameters by name; the link must contain a "?". */
    public static HashMap<String, String> parseQueryParams(String url) {
        return Utility.parseQueryParams(url);
    }
}
