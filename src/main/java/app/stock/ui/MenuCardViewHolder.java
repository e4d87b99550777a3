package app.stock.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.selveno.domain.models.genericLayout.GenericModuleData;

import api.GenericModuleApi;
import app.contractor.web.DeepLinkLauncher;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import network.ConnectivityService;

/**
 * A landing-page card that opens a module's link: a navigation card (title, subtitle, icon) or a
 * media card (a picture with a caption).
 */
public class MenuCardViewHolder extends RecyclerView.ViewHolder {

    /** The card kind of a navigation card. */
    public static final int TYPE_NAVIGATION = 9;
    /** The card kind of a media card. */
    public static final int TYPE_MEDIA = 10;

    private final int type;
    private final Activity activity;
    private final GenericModuleApi modules;
    private final TextView titleText;
    private final TextView subtitleText;
    private final ImageView imageView;
    private final ImageLoader imageLoader;

    /**
     * @param type    {@link #TYPE_NAVIGATION} or {@link #TYPE_MEDIA}
     * @param modules gives the module shown at the card's position
     */
    public MenuCardViewHolder(int type, View itemView, Activity activity, GenericModuleApi modules) {
        super(itemView);
        this.type = type;
        this.activity = activity;
        this.modules = modules;
        this.imageLoader = new ImageLoader(activity);
        titleText = itemView.findViewById(R.id.menu_card_title);
        subtitleText = itemView.findViewById(R.id.menu_card_subtitle);
        imageView = itemView.findViewById(R.id.menu_card_image);
        titleText.setTypeface(FontLoader.getBoldFont(activity));
        if (subtitleText != null) {
            subtitleText.setTypeface(FontLoader.getRegularFont(activity));
        }
    }

    /** Shows the module at the card's position and opens its link on tap. */
    public void bindMenu() {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        final GenericModuleData module = modules.getModule(position);
        if (module == null) {
            return;
        }
        titleText.setText(module.title);
        if (subtitleText != null) {
            boolean showSubtitle = type == TYPE_NAVIGATION && module.subtitle != null && !module.subtitle.isEmpty();
            subtitleText.setText(module.subtitle);
            subtitleText.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);
        }
        if (imageView != null) {
            String imageUrl = module.getImageUrl(new ConnectivityService().isConnected(activity));
            if (imageUrl != null && !imageUrl.isEmpty()) {
                imageLoader.loadUrl(activity, imageUrl, imageView);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(type == TYPE_MEDIA ? View.INVISIBLE : View.GONE);
            }
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (module.link != null && !module.link.isEmpty()) {
                    DeepLinkLauncher.handleModuleLink(activity, module, module.title);
                }
            }
        });
    }
}
