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
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.genericLayout.GenericModuleData;

import billboard.BillboardHelper;
import app.locator.ServiceLocator;
import logging.Logger;
import ui.AppNavigator;
import res.ColorIds;
import res.ViewIds;
import app.contractor.web.ConnectivityChecker;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import app.contractor.web.ViewUtils;

/**
 * A row with a banner image, a four-field countdown, a title and an action button.
 */
public class HomeLandingViewHolder extends RecyclerView.ViewHolder {

    // The view holder
    private View itemView;

    // The activity
    private Activity activity;

    //Countdown Timer text views
    private TextView statTextOne, statTextTwo, statTextThree, statTextFour;
    private TextView titleText;
    private Button actionButton;
    private ImageView image;

    //The layout of the header
    LinearLayout headerLayout;
    //The hidden layout
    LinearLayout hiddenLayout;

    //The font type
    private Typeface typeface;

    //ImageLoader
    private ImageLoader imageLoader;

    //The timer logger
    private Logger statsTracker;

    /**
     * Constructor for the view holder
     *
     * @param itemView The view of the holder
     * @param activity The activity which the holder is created in
     */
    public HomeLandingViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.itemView = itemView;
        this.activity = activity;
        // Services are looked up once per holder and reused across binds.
        this.imageLoader = ServiceLocator.get(ImageLoader.class);

        typeface = FontLoader.getRegularFont(activity);
        // bindViews reads typeface and activity, so both must be set before this call.
        bindViews(itemView);

        this.statsTracker = ServiceLocator.get(Logger.class);
    }

    private void bindViews(View itemView) {

        headerLayout = itemView.findViewById(ViewIds.landingHeader);
        headerLayout.setBackgroundColor(activity.getResources()
                .getColor(ColorIds.background));

        statTextOne = itemView.findViewById(ViewIds.countdownFirst);
        statTextOne.setTypeface(typeface);

        statTextTwo = itemView.findViewById(ViewIds.countdownSecond);
        statTextTwo.setTypeface(typeface);

        statTextThree = itemView.findViewById(ViewIds.countdownThird);
        statTextThree.setTypeface(typeface);

        statTextFour = itemView.findViewById(ViewIds.countdownFourth);
        statTextFour.setTypeface(typeface);

        hiddenLayout = itemView.findViewById(ViewIds.landingHiddenLayout);
        // The hidden layout starts GONE when the holder is created, and bind never changes it.
        hiddenLayout.setVisibility(View.GONE);

        titleText = itemView.findViewById(ViewIds.landingTitle);
        // Title color and size are set once at creation from night mode, not on each bind, so a
        // recycled holder keeps that first result.
        if (ConnectivityChecker.isNightMode(activity)) {
            titleText.setTextColor(activity.getResources().getColor(ColorIds.titleAvailable));
        } else {
            titleText.setTextColor(activity.getResources().getColor(ColorIds.titleUnavailable));
            // Only the unavailable case shrinks the title to 14dp. The available case keeps the
            // size from the layout.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        image = itemView.findViewById(ViewIds.landingImage);

        actionButton = itemView.findViewById(ViewIds.landingButton);
        actionButton.setTypeface(typeface);
    }
    /**
     * Used for binding the holder with data at index i
     *
     * @param data The banner data at index i
     */
    public void bind(GenericModuleData data) {
        // Bind the holder
        BillboardHelper.loadBanner(activity,imageLoader,itemView, image,
                data.getImageUrl(ConnectivityChecker.isNightMode(activity)));
        // The four stat views go in order, first to fourth, and the helper fills them from
        // endDate.
        ViewUtils.updateCountdown(data.endDate, "Home Landing Page",activity,
                statTextOne,statTextTwo,statTextThree,statTextFour,statsTracker);
        ViewUtils.bindButton(actionButton,activity,data.buttonEnabled);

        String messageKey = data.messageKey;
        // The title comes from a message key resolved by ViewUtils, not from literal text in the
        // data.
        final String message = ViewUtils.getFormattedString(messageKey,activity);
        titleText.setText(message);

    }
}
