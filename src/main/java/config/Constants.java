package config;

/**
 * Fixed values of the Raldalix video-chat request form.
 */
public final class Constants {

    /** Page with the Raldalix terms, opened from the request form. */
    public static final String RALDALIX_TERMS_PAGE = app.settings.AppSettings.raldalixTermsUrl;

    /** Brand whose logo is shown when the case names no brand. */
    public static final String DEFAULT_BRAND_NAME = "Northwind Comfort";

    private Constants() {
    }
}
