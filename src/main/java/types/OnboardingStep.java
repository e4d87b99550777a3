package types;

/**
 * Page of the onboarding flow: the first page, the location step by GPS or by ZIP code, and the
 * last page.
 */
public enum OnboardingStep {
    FIRST_PAGE,
    SECOND_PAGE_GPS,
    SECOND_PAGE_ZIPCODE,
    THIRD_PAGE
}
