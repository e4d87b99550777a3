/*
 * Sets up the giveaway card entirely in its constructor, with no bind step. It applies the fonts,
 * loads the banner from the app settings URL, and attaches one shared click listener to both the
 * button and the banner.
 */
package app.stock.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;

import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import app.locator.ServiceLocator;
import app.settings.AppSettings;
import ui.AppNavigator;

/**
 * Home page card advertising the daily giveaway: its banner and a button that opens the
 * giveaway page.
 */
public class DailyGiveawayViewHolder extends RecyclerView.ViewHolder {

    public DailyGiveawayViewHolder(View itemView, final Activity activity) {
        super(itemView);
        TextView title = itemView.findViewById(R.id.giveaway_card_title);
        ImageView banner = itemView.findViewById(R.id.giveaway_card_image);
        Button button = itemView.findViewById(R.id.giveaway_card_button);
        title.setTypeface(FontLoader.getBoldFont(activity));
        button.setTypeface(FontLoader.getRegularFont(activity));

        // The banner URL comes from the static AppSettings value, not from item data. It is loaded
        // once when the holder is built, so every giveaway card shows the same banner.
        new ImageLoader(activity).loadUrl(activity, AppSettings.dailyGiveawayBannerImage, banner);

        // One listener serves the button and the banner, so tapping either opens the same giveaway
        // page through the navigator from the service locator.
        View.OnClickListener openGiveaway = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLocator.get(AppNavigator.class).startDailyGiveawayPage(activity);
            }
        };
        button.setOnClickListener(openGiveaway);
        banner.setOnClickListener(openGiveaway);
    }
}
