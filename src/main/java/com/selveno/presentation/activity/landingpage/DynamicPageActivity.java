/*
 * A landing page screen that adds no members, so all its behavior is inherited from
 * LandingPageActivity.
 */
package com.selveno.presentation.activity.landingpage;

public class DynamicPageActivity extends LandingPageActivity {
}
