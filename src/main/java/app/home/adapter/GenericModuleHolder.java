/*
 * Binds one generic module row in a RecyclerView. The constructor finds the views and sets fixed
 * colours and fonts once, and bind fills the row from a GenericModuleData each time the holder is
 * reused. Text, image and button styling go through ViewBindings, while this holder decides
 * whether the row reacts to taps. The activity, image loader and regular typeface are kept for the
 * holder's lifetime, and logoView carries over from one bind to the next.
 */
package app.home.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.genericLayout.GenericModuleData;

import app.contractor.web.ConnectivityChecker;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import app.contractor.web.ViewBindings;

import logging.Logger;
import app.locator.ServiceLocator;
import app.repository.RelayState;
import ui.AppNavigator;
import res.ColorIds;
import res.ViewIds;

public class GenericModuleHolder extends RecyclerView.ViewHolder {

    private ImageLoader imageLoader;
    private Typeface typeface;
    private Activity activity;
    private View itemView;
    private TextView titleView;
    private TextView firstLabel;
    private TextView secondLabel;
    private Button actionButton;
    /**
     * Starts null and is replaced by whatever ViewBindings.loadImageInto returns on each bind, so
     * a later bind passes in the view an earlier bind produced.
     */
    private ImageView logoView;
    private ConstraintLayout container;
    LinearLayout hiddenLayout;
    LinearLayout backgroundLayout;

    public GenericModuleHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.itemView = itemView;
        this.activity = activity;
        imageLoader = ServiceLocator.get(ImageLoader.class);
        // initViews reads both itemView and activity, so it has to run after those two fields are
        // assigned.
        initViews();
        // Kept for bind, which passes it to styleButton; initViews sets the bold font directly and
        // does not use this field.
        typeface = FontLoader.getRegularFont(activity);
        Logger logger = ServiceLocator.get(Logger.class);
    }

    private void initViews() {
        container = itemView.findViewById(ViewIds.moduleContainer);
        backgroundLayout = itemView.findViewById(ViewIds.moduleBackground);
        backgroundLayout.setBackgroundColor(activity.getResources().getColor(ColorIds.moduleBackground));
        hiddenLayout = itemView.findViewById(ViewIds.moduleHiddenLayout);
        // The hidden layout is set GONE once at construction, and nothing in this class changes it
        // afterwards.
        hiddenLayout.setVisibility(View.GONE);
        titleView = itemView.findViewById(ViewIds.moduleTitle);
        // The title colour is chosen here, once per holder; bind does not set a colour on
        // titleView itself.
        if (ConnectivityChecker.isNightMode(activity)) {
            titleView.setTextColor(activity.getResources().getColor(ColorIds.titleNightMode));
        } else {
            titleView.setTextColor(activity.getResources().getColor(ColorIds.titleDefault));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        firstLabel = itemView.findViewById(ViewIds.moduleFirstLabel);
        firstLabel.setTypeface(FontLoader.getBoldFont(activity));
        secondLabel = itemView.findViewById(ViewIds.moduleSecondLabel);
        actionButton = itemView.findViewById(ViewIds.moduleActionButton);
    }

    public void bind(final GenericModuleData item) {
        ViewBindings.setFormattedText(activity, item.title, item.subtitle, titleView);
        ViewBindings.setTextViews(firstLabel, secondLabel, item.firstLabel, item.secondLabel);
        // Night mode is read again on every bind, so the image URL follows the mode current at
        // bind time.
        String imageUrl = item.getImageUrl(ConnectivityChecker.isNightMode(activity));
        int height = 300;
        logoView = ViewBindings.loadImageInto(activity, imageLoader, this.itemView, logoView, imageUrl, height);
        // The row is interactive unless the user is logged in and the item is locked: a logged-out
        // user gets the button even on a locked item, and an unlocked item is interactive for
        // everyone.
        if (!ServiceLocator.get(RelayState.class).isLoggedIn(activity) || !item.locked) {
            ViewBindings.styleButton(activity, actionButton, typeface, item.locked, item.primary);
            actionButton.setVisibility(View.VISIBLE);
            ViewBindings.applyClickListeners(activity, item.locked, logoView, firstLabel, secondLabel, container);
        } else {
            // Holders are reused for other items, so listeners left from an earlier interactive
            // bind are removed here and a locked row stops acting on taps.
            actionButton.setVisibility(View.GONE);
            actionButton.setOnClickListener(null);
            // logoView holds only what the last loadImageInto call returned, so it is checked
            // before use.
            if (logoView != null) {
                logoView.setOnClickListener(null);
            }
            firstLabel.setOnClickListener(null);
            secondLabel.setOnClickListener(null);
            container.setOnClickListener(null);
        }
    }
}
