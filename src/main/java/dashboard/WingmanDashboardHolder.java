/*
 * Binds the video chat dashboard card. Texts come from the module data. The picture comes from a
 * URL that the module returns for the current connection state, with a configured fallback image,
 * and the request button's visibility comes from the whole page layout. The button opens the video
 * chat request form.
 */
package dashboard;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.selveno.domain.models.genericLayout.GenericLayoutData;
import com.selveno.domain.models.genericLayout.GenericModuleData;
import com.selveno.domain.models.genericLayout.SuccessGenericLayout;

import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import network.ConnectivityService;
import app.settings.AppSettings;
import selveno.raldalix.presentation.ui.videochatform.RaldalixRequestVideoChatFormActivity;

/**
 * The remote-assistance (video chat) landing page's dashboard card: the module's title, text and
 * picture, and a button to request a video chat with an expert.
 */
public class WingmanDashboardHolder extends RecyclerView.ViewHolder {

    private final Activity activity;
    private final TextView titleText;
    private final TextView subtitleText;
    private final ImageView imageView;
    private final Button requestButton;

    public WingmanDashboardHolder(View itemView, final Activity activity) {
        super(itemView);
        this.activity = activity;
        titleText = itemView.findViewById(R.id.wingman_dashboard_title);
        subtitleText = itemView.findViewById(R.id.wingman_dashboard_subtitle);
        imageView = itemView.findViewById(R.id.wingman_dashboard_image);
        requestButton = itemView.findViewById(R.id.wingman_dashboard_request);
        titleText.setTypeface(FontLoader.getBoldFont(activity));
        subtitleText.setTypeface(FontLoader.getRegularFont(activity));
        requestButton.setTypeface(FontLoader.getRegularFont(activity));
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with startActivity, so no result comes back to the dashboard.
                activity.startActivity(new Intent(activity, RaldalixRequestVideoChatFormActivity.class));
            }
        });
    }

    /** Inflates the card into parent. */
    public static WingmanDashboardHolder create(LayoutInflater inflater, ViewGroup parent,
                                                LifecycleOwner owner, Activity activity) {
        return new WingmanDashboardHolder(inflater.inflate(R.layout.card_wingman_dashboard, parent, false), activity);
    }

    /**
     * Shows the module. The request button is hidden when the page hides its video chat request
     * module ("raldalix_request"), i.e. when requests are closed.
     */
    public void bind(GenericModuleData data, SuccessGenericLayout layout) {
        // Null data leaves earlier texts in place, but the image and the button are still updated
        // below.
        if (data != null) {
            titleText.setText(data.title);
            subtitleText.setText(data.subtitle != null ? data.subtitle : data.description);
        }
        // Connectivity is checked anew on each bind and passed to the module's getImageUrl.
        String imageUrl = data == null ? null : data.getImageUrl(new ConnectivityService().isConnected(activity));
        // A null or empty URL, including the case of null data, falls back to the configured
        // request image.
        new ImageLoader(activity).loadUrl(activity,
                imageUrl != null && !imageUrl.isEmpty() ? imageUrl : AppSettings.raldalixRequestImage, imageView);
        requestButton.setVisibility(requestsClosed(layout) ? View.GONE : View.VISIBLE);
    }

    private static boolean requestsClosed(SuccessGenericLayout layout) {
        // Without a layout, the button stays visible.
        if (layout == null) {
            return false;
        }
        for (GenericLayoutData item : layout.getItems()) {
            // The key is matched ignoring case, and only the first matching item counts; later
            // items with the same key are ignored.
            if ("raldalix_request".equalsIgnoreCase(item.getKey())) {
                // An item with no status leaves requests open; a matching item whose status is
                // hidden returns true, and the button is gone.
                return item.getStatus() != null && item.getStatus().isHidden();
            }
        }
        // A layout with no matching item keeps the button visible.
        return false;
    }
}
