/*
 * Shows a fixed invite image with a share action. All of the work happens once in the constructor
 * and there is no bind method, so a row's data never changes what this holder displays.
 */
package app.home.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.contractor.web.ImageLoader;
import app.contractor.web.ViewUtils;

import app.settings.AppSettings;
import app.locator.ServiceLocator;
import res.ViewIds;

public class LinkModuleHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private Activity activity;
    private LinearLayout clickArea;

    public LinkModuleHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        initViews(itemView);
    }

    private void setClickListener() {
        clickArea.setOnClickListener(ViewUtils.createShareListener(activity));
    }

    private void initViews(View itemView) {
        imageView = itemView.findViewById(ViewIds.linkModuleImage);
        clickArea = itemView.findViewById(ViewIds.linkModuleClickArea);
        ImageLoader imageLoader = ServiceLocator.get(ImageLoader.class);
        // The URL comes from AppSettings rather than from any item, and the share listener is
        // attached once per holder.
        imageLoader.loadUrl(activity, AppSettings.dailyGiveawayInviteImage, imageView);
        setClickListener();
    }
}
