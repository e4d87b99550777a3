package com.selveno.presentation.activity.landingpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import landing.LandingType;

/**
 * The express orders landing page; behaves as LandingPageActivity with the EXPRESS_ORDER type.
 */
public class ExpressOrderActivity extends LandingPageActivity {

    /**
     * Starts the express orders landing page, passing its landing type the way the page reads it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ExpressOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", LandingType.EXPRESS_ORDER);
        intent.putExtra("bundleKey", bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
