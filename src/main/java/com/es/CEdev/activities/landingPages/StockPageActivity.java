package com.es.CEdev.activities.landingPages;

/**
 * Declares no members of its own, so it behaves exactly as LandingPageActivity.
 */
public class StockPageActivity extends LandingPageActivity {
}
