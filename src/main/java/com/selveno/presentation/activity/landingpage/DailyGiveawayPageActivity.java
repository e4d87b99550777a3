package com.selveno.presentation.activity.landingpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import landing.LandingType;

/**
 * Declares no members of its own, so it behaves exactly as LandingPageActivity.
 */
public class DailyGiveawayPageActivity extends LandingPageActivity {

    /**
     * Starts the daily giveaway landing page, passing its landing type the way the page reads it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DailyGiveawayPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", LandingType.DAILY_GIVEAWAY);
        intent.putExtra("bundleKey", bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
