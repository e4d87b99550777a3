/*
 * Shows a daily giveaway popup: an image plus buttons to open a registration screen, skip, or hide
 * the popup until the next game. newInstance packs the image URL and game id into arguments, which
 * onCreate unpacks. onCreateView then inflates the layout, loads the image, fetches the
 * preferences and wires the buttons. onViewCreated wires the toolbar's back arrow. Skip and close
 * set the hours-based suppression flag and clear the until-next-game flag, while "don't show" does
 * the reverse and records the game id.
 */
package com.es.CEdev.coreFragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.locator.ServiceLocator;

import preferences.AppPreferences;
import app.contractor.web.ImageLoader;

import analytics.Analytics;

import ui.AppNavigator;

import n3.LayoutIds;
import n3.ViewIds;

public class DailyGiveawayDialogFragment extends DialogFragment {
    private ImageLoader imageLoader;
    private String imageUrl;
    private String gameId;
    private Toolbar toolbar;
    private AppPreferences popupPrefs;
    /**
     * The two keys written here must match the ones onCreate reads, or the fragment falls back to
     * empty strings.
     */
    public static DailyGiveawayDialogFragment newInstance(String imageUrl, String gameId) {

        Bundle args = new Bundle();
        args.putString("dailyGiveawayPopupImage", imageUrl);
        args.putString("dailyGiveawayPopupGameId", gameId);
        DailyGiveawayDialogFragment fragment = new DailyGiveawayDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns on the hours-based suppression and clears the until-next-game flag if it was set, so
     * the time-based rule becomes the active one. It uses popupPrefs, which onCreateView assigns,
     * so it must not run before the view exists.
     */
    public void markPopupShown() {
        popupPrefs.setDailyGiveawayDontShowInHours(getActivity(), true);
        if (popupPrefs.isDailyGiveawayDontShowUntilNextGame(getActivity()))
            popupPrefs.setDailyGiveawayDontShowUntilNextGame(getActivity(), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key give "", so onCreateView's isEmpty check never sees
        // null for the URL.
        imageUrl = getArguments() != null ? getArguments().getString("dailyGiveawayPopupImage", "") : "";
        gameId = getArguments() != null ? getArguments().getString("dailyGiveawayPopupGameId", "") : "";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Opens the registration screen from the navigator with its flag set to true. It neither
     * dismisses the dialog nor changes any preference. The activity check skips the click once the
     * fragment is detached.
     */
    View.OnClickListener openStoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getActivity() != null) {
                AppNavigator appNavigator = ServiceLocator.get(AppNavigator.class);
                Intent intent = appNavigator.dailyGiveawayRegisterIntent(getActivity(), true);
                startActivity(intent);
            }

        }
    };

    View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Skip differs from the toolbar close only in the logged event name.
            Analytics.logEvent("Giveaway Popup Skip");
            markPopupShown();
            dismiss();

        }
    };

    /**
     * Stores gameId next to the until-next-game flag, so the suppression is tied to that game. It
     * also clears the hours flag, the reverse of markPopupShown.
     */
    View.OnClickListener dontShowThisAgainListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popupPrefs.setDailyGiveawayDontShowUntilNextGame(getActivity(), true);
            popupPrefs.setDailyGiveawayGameId(getActivity(), gameId);
            if (popupPrefs.isDailyGiveawayDontShowInHours(getActivity())) {
                popupPrefs.setDailyGiveawayDontShowInHours(getActivity(), false);
            }
            dismiss();

        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.dailyGiveaway, container, false);
        ImageView imageView = view.findViewById(ViewIds.popupImage);
        // popupPrefs is assigned here rather than in onCreate, and every click listener depends on
        // it being set.
        imageLoader = new ImageLoader(getActivity());
        popupPrefs = ServiceLocator.get(AppPreferences.class);
        // With an empty URL no load is attempted and the image view keeps whatever the layout
        // gives it.
        if (!imageUrl.isEmpty()) {
            imageLoader.loadUrl(getActivity(), imageUrl, imageView);
        }
        // Kept in a field because onViewCreated, which runs after this method returns, attaches
        // the close listener to it.
        toolbar = view.findViewById(ViewIds.toolbar);
        Button openStore = view.findViewById(ViewIds.openStoreButton);
        openStore.setOnClickListener(openStoreListener);
        Button skipButton = view.findViewById(ViewIds.skipButton);
        skipButton.setOnClickListener(skipListener);
        Button dontShowAgainButton = view.findViewById(ViewIds.dontShowAgainButton);
        dontShowAgainButton.setOnClickListener(dontShowThisAgainListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so coming back from the registration screen logs the popup
        // again.
        Analytics.logEvent("Giveaway Popup");

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("Giveaway Popup Close");
                markPopupShown();
                dismiss();
            }
        });
    }
}
