/*
 * Shows the daily giveaway prize billboard from a DailyGiveawayGenericBanner in the fragment
 * arguments. onCreate reads the banner and runs the shared ViewUtils.setupView. onCreateView
 * inflates the layout, fills the title with the game name and prize date, and loads the image and
 * both prize names through ViewBindings. Only in some login and registration states does it style
 * and show the entry button and attach click listeners. Login state comes from RelayState obtained
 * through ServiceLocator.
 */
package com.es.CEdev.coreFragments.componentFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.contractor.web.FontLoader;
import app.contractor.web.ViewBindings;
import app.contractor.web.ViewUtils;

import billboard.BillboardHelper;
import billboard.BillboardListener;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BillboardBaseFragment;
import com.selveno.domain.models.bannerModels.dailyGiveaway.DailyGiveawayGenericBanner;

import ui.AppNavigator;
import app.repository.RelayState;

import res.LayoutIds;
import res.ViewIds;

/**
 * Fragment that shows the daily giveaway prize billboard.
 */
public class DailyGiveawayPrizeBillboardFragment extends BillboardBaseFragment implements BillboardListener {

    private BillboardHelper billboardHelper;
    private DailyGiveawayGenericBanner banner;
    private TextView titleView;
    private ImageView imageView;
    private TextView nameView;
    private TextView descriptionView;
    private ConstraintLayout containerLayout;
    private Button button;
    @Override
    protected int getLayoutResId() {
        return LayoutIds.fragment_daily_giveaway_prize;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billboardHelper = new BillboardHelper(this);
        Bundle args = getArguments();
        // This is the same "daily_giveaway_data" key the coming soon billboard reads; onCreateView
        // dereferences the banner, so this argument must be present.
        banner = args.getParcelable("daily_giveaway_data");
        ViewUtils.setupView(getActivity(), args, billboardHelper, this, billboardWidth, billboardHeight, billboardId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);

        titleView = rootView.findViewById(ViewIds.prize_title);

        nameView = rootView.findViewById(ViewIds.prize_name);
        nameView.setTypeface(FontLoader.getBoldFont(context));
        descriptionView = rootView.findViewById(ViewIds.prize_description);
        button = rootView.findViewById(ViewIds.prize_button);
        containerLayout = rootView.findViewById(ViewIds.prize_container);

        ViewBindings.setFormattedText(context, banner.gameName, banner.prizeDate, titleView);
        // loadImageInto returns the view it used, and that result is stored in imageView so the
        // click listeners below receive it.
        imageView = ViewBindings.loadImageInto(getActivity(), imageLoader, rootView, imageView, imageUrl, 300);
       ViewBindings.setTextViews(nameView, descriptionView, banner.prizeName1, banner.prizeName2);

        // Because && binds before ||, this runs when (an activity exists and the user is not
        // logged in) or the banner is not registered. A logged-in user with a registered banner
        // skips the branch entirely.
        if(getActivity() != null && !ServiceLocator.get(RelayState.class).isLoggedIn(getActivity()) ||!banner.registered) {
       ViewBindings.styleButton(context, button, typeface, banner.registered, banner.entryBonusEarned);
        button.setVisibility(View.VISIBLE);

       // Listeners are attached only inside this branch, on the image, both prize texts and the
       // container, using the registered flag.
       ViewBindings.applyClickListeners(context, banner.registered, imageView, nameView, descriptionView, containerLayout);
        }

        return rootView;
    }
}
