package app.contractor.web;

/**
 * What cards on a landing page can ask of the page that shows them.
 */
public interface LandingPageCallbacks {

    /**
     * Redraws the page's cards from its current layout.
     */
    void refreshLayout();
}
