/*
 * Binds an image module row. bind loads the item's day or night image and attaches a listener that
 * opens the daily giveaway registration screen. The listener does not use the item, so the target
 * screen does not depend on the row's data.
 */
package app.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.genericLayout.GenericModuleData;

import app.contractor.web.ConnectivityChecker;
import app.contractor.web.ImageLoader;

import app.locator.ServiceLocator;
import ui.AppNavigator;
import res.ViewIds;

public class ImageModuleHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private Activity activity;
    private LinearLayout clickArea;
    private ImageLoader imageLoader;

    public ImageModuleHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        imageLoader = ServiceLocator.get(ImageLoader.class);
        findViews(itemView);
    }

    private void setClickListener(final Activity activity) {
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigator is looked up on each tap rather than held, and the intent is built
                // from the activity given when the listener was attached.
                AppNavigator navigator = ServiceLocator.get(AppNavigator.class);
                Intent intent = navigator.dailyGiveawayRegisterIntent(activity);
                activity.startActivity(intent);
            }
        });
    }

    private void loadImage(GenericModuleData item) {
        // Night mode is read on each bind, so the chosen URL follows the mode current at bind
        // time.
        imageLoader.loadUrl(activity, item.getImageUrl(ConnectivityChecker.isNightMode(activity)), imageView);
    }

    private void findViews(View itemView) {
        imageView = itemView.findViewById(ViewIds.imageModuleImage);
        clickArea = itemView.findViewById(ViewIds.imageModuleClickArea);
    }

    public void bind(GenericModuleData item) {
        setClickListener(activity);
        loadImage(item);
    }
}
