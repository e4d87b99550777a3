package app.contractor.web;

/**
 * Told by the branch lookup when a branch was picked and its loading is done, so the host can
 * restyle itself for the branch's market.
 */
public interface LoadingIndicator {

    void onAction();
}
