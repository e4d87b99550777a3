package app.session;

/**
 * The search the session is filtered by: query is the text last searched for, null when there is
 * none. The stock list rows match their status text against it.
 */
public class SearchFilter {

    public String query;
}
