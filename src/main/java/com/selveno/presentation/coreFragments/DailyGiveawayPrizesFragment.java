/*
 * Shows one daily giveaway prize and lets the user switch to another day's prize or open its claim
 * page. The prize list arrives in the fragment arguments under "dailyGiveawayPrizes", and
 * onCreateView asks the repository for the prize matching the current day. bindPrizeViews then
 * fills every view from that prize. Tapping the day picker parses each prize date into a DayOption
 * list and shows the labels in a dialog. The chosen index is mapped back to a Calendar, looked up
 * again and rebound. Tapping the claim text opens a web view with the claim link for the app's
 * brand code.
 */
package com.selveno.presentation.coreFragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.presentation.activity.WebViewActivity;

import app.deeplink.BrandCode;

import api.ValidationListener;

import kotlin.jvm.functions.Function1;

import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import app.contractor.web.Utility;

import config.AppConstants;

import app.contractor.GiveawayRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import models.DailyGiveaway;
import models.GiveawayPrize;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import kotlin.Unit;

public class DailyGiveawayPrizesFragment extends BaseFragment {

    private Context context;
    private ValidationListener host;
    private View rootView;
    private Typeface regularFont;
    private Typeface boldFont;
    private GiveawayRepository service;
    private ImageLoader imageLoader;
    /**
     * Set only from the arguments, and onCreateView dereferences its prizes, so the fragment must
     * be created with a "dailyGiveawayPrizes" argument.
     */
    private DailyGiveaway.PrizesArgs prizesArgs;
    /**
     * Rebuilt by loadDays on every day-picker tap; the index the dialog returns is a position in
     * this list.
     */
    private ArrayList<DayOption> prizeDays;
    /**
     * The prize currently shown; bindPrizeViews and getClaimUrl both read it, so it must be set
     * before either runs.
     */
    private GiveawayPrize selectedPrize;

    private TextView titleText;
    private LinearLayout claimLayout;
    private TextView dateText;
    private TextView valueText;
    private TextView nameText;
    private ImageView prizeImage;
    private TextView descriptionText;
    private TextView claimText;

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentDailyGiveawayPrizes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The hosting activity must implement ValidationListener, or this cast throws
        // ClassCastException.
        host = (ValidationListener) getActivity();
        service = ServiceLocator.get(GiveawayRepository.class);
        regularFont = FontLoader.getRegularFont(context);
        boldFont = FontLoader.getBoldFontDefault(context);
        imageLoader = new ImageLoader(context);
        prizesArgs
            = getArguments() != null ?
              (DailyGiveaway.PrizesArgs) getArguments().get("dailyGiveawayPrizes") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Starts on the prize whose day matches the current time; a later day choice replaces it
        // through createDaySelectedListener.
        selectedPrize = service.findPrizeForDay(prizesArgs.prizes, Calendar.getInstance());
        bindPrizeViews();
        return rootView;
    }

    private String formatIsoDate(String dateStr) {
        try {
            // The trailing 'Z' is a quoted literal, so no zone is parsed and the timestamp is read
            // in the formatter's default time zone.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Utility.resolveLocale(context)).parse(dateStr);
            return formatOrdinalDay(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // A malformed date leaves the date label empty instead of failing the whole bind.
            return "";
        }
    }

    /**
     * Appends a suffix chosen by the trailing day digits. Example: "Monday, March 2" becomes
     * "Monday, March 2nd".
     */
    private String formatOrdinalDay(Date date) {
        String dateStr = new SimpleDateFormat("EEEE, MMMM d", Utility.resolveLocale(context)).format(date);

        // The teens are tested first because 11, 12 and 13 take "th" though they end in 1, 2 or 3;
        // 21 ends in "1" but not "11", so it gets "st", and 22 gets "nd".
        if (dateStr.endsWith("11") || dateStr.endsWith("12") || dateStr.endsWith("13")) return dateStr + "th";
        else if (dateStr.endsWith("1")) return dateStr + "st";
        else if (dateStr.endsWith("2")) return dateStr + "nd";
        else if (dateStr.endsWith("3")) return dateStr + "rd";
        else return dateStr + "th";
    }

    private List<String> getDayLabels() {
        List<String> list = new ArrayList<>();
        // Labels keep the order of prizeDays, so a dialog position maps straight back to the same
        // DayOption.
        for (DayOption day : prizeDays) {
            list.add(day.toString());
        }
        return list;
    }

    private void loadDays() {
        prizeDays = new ArrayList<>();

        // One formatter serves all prizes; a parse failure ends the loop, so prizeDays then holds
        // only the days before the bad entry and the dialog offers fewer choices.
        try {
            SimpleDateFormat formatter
                = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Utility.resolveLocale(context));

            for (GiveawayPrize prize : prizesArgs.prizes) {
                Date date = formatter.parse(prize.date);
                Calendar day = Calendar.getInstance();
                day.setTime(date);
                prizeDays.add(new DayOption(formatOrdinalDay(date), day));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    private String getClaimUrl() {
        String url;

        // The brand comparison ignores case; a brand code that matches none of the listed ones
        // falls back to the CE link.
        if (AppConstants.brandCode.equalsIgnoreCase(BrandCode.CE.toString())) {
            url = selectedPrize.claimLinks.ceUrl;
        } else if (AppConstants.brandCode.equalsIgnoreCase(BrandCode.BK.toString())) {
            url = selectedPrize.claimLinks.bkUrl;
        } else if (AppConstants.brandCode.equalsIgnoreCase(BrandCode.GM.toString())) {
            url = selectedPrize.claimLinks.gmUrl;
        } else if (AppConstants.brandCode.equalsIgnoreCase(BrandCode.EC.toString())) {
            url = selectedPrize.claimLinks.ecmUrl;
        } else if (AppConstants.brandCode.equalsIgnoreCase(BrandCode.FCS.toString())) {
            url = selectedPrize.claimLinks.fcsUrl;
        } else if (AppConstants.brandCode.equalsIgnoreCase(BrandCode.HC.toString())) {
            url = selectedPrize.claimLinks.hcUrl;
        } else if (AppConstants.brandCode.equalsIgnoreCase(BrandCode.HM.toString())) {
            url = selectedPrize.claimLinks.hmUrl;
        } else {
            url = selectedPrize.claimLinks.ceUrl;
        }

        return url;
    }

    private View.OnClickListener claimClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent claimWebPage = new Intent(context, WebViewActivity.class);
            String urlString = getClaimUrl();

            // If the selected link is not a valid URL, the tap does nothing.
            if (URLUtil.isValidUrl(urlString)) {
                claimWebPage.putExtra("urlString", urlString);
                claimWebPage.putExtra("source", "Form_Claims");
                context.startActivity(claimWebPage);
            }
        }
    };

    /**
     * Called from onCreateView and again after each day choice; it looks up every view and
     * rewrites all text, so a rebind replaces the previous prize's content.
     */
    private void bindPrizeViews() {

        titleText = (TextView) rootView.findViewById(ViewIds.prizeTitle);
        titleText.setTypeface(regularFont);
        titleText.setText(selectedPrize.brand + " " + selectedPrize.model);

        claimLayout = (LinearLayout) rootView.findViewById(ViewIds.prizeDayPicker);
        TextView claimPrizeInfo = (TextView) rootView.findViewById(ViewIds.prizeDayPickerLabel);
        claimPrizeInfo.setTypeface(regularFont);
        // The day-picker row opens the list dialog; its label only gets the regular font here.
        claimLayout.setOnClickListener(listClickListener);

        dateText = (TextView) rootView.findViewById(ViewIds.prizeDate);
        dateText.setTypeface(regularFont);
        dateText.setText(formatIsoDate(selectedPrize.date));

        valueText = (TextView) rootView.findViewById(ViewIds.prizeValue);
        valueText.setTypeface(regularFont);
        // An empty value clears the label; otherwise the localized prefix and the value are joined
        // by a space, so a value of "250" shows as the prefix followed by " 250".
        valueText.setText(selectedPrize.value.isEmpty() ? "" : getResources().getString(StringIds.prizeValuePrefix) + " " + selectedPrize.value);

        nameText = (TextView) rootView.findViewById(ViewIds.prizeName);
        nameText.setTypeface(boldFont);
        nameText.setText(selectedPrize.name);

        descriptionText = (TextView) rootView.findViewById(ViewIds.prizeDescription);
        descriptionText.setTypeface(regularFont);
        descriptionText.setText(selectedPrize.description);

        claimText = (TextView) rootView.findViewById(ViewIds.prizeClaim);
        claimText.setTypeface(regularFont);
        claimText.setText(
                String.format(
                  getResources().getString(StringIds.claimPrizeFormat),
                  selectedPrize.name.toUpperCase(Locale.getDefault())
                )
        );
        claimText.setVisibility(View.VISIBLE);
        claimText.setOnClickListener(claimClickListener);

        prizeImage = (ImageView) rootView.findViewById(ViewIds.prizeImage);

        String imageUrl = selectedPrize.imageUrl;

        // relative image paths are resolved against the image server
        if (!imageUrl.toLowerCase(Locale.getDefault()).contains("http://s7d2.scene7.com/is/image/exampleco/")) {
            imageUrl = "http://s7d2.scene7.com/is/image/exampleco/" + selectedPrize.imageUrl;
        }

        // Nothing is loaded unless the resulting string is a valid URL.
        if (URLUtil.isValidUrl(imageUrl)) {
            imageLoader.loadUrl(context, imageUrl, prizeImage);
        }
    }

    private View.OnClickListener listClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Days are parsed again on each tap so the labels and prizeDays stay aligned with the
            // index the dialog later passes back.
            loadDays();

            List<String> list = getDayLabels();

            DialogHelper.showListDialog(
              getActivity(),
              StringIds.selectPrizeDayTitle,
              list,
              createDaySelectedListener()
            );
        }
    };

    private Function1<Integer, Unit> createDaySelectedListener() {
        return new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer index) {
                // The dialog index selects a DayOption, and its Calendar is looked up in the same
                // prize list to find that day's prize.
                selectedPrize
                  = service.findPrizeForDay(prizesArgs.prizes,
                                            prizeDays.get(index).date);

                bindPrizeViews();

                return null;
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports this fragment's name to the host when it leaves the foreground; onResume reports
        // it through onFailure instead.
        host.onSuccess("DailyGiveawayPrizesFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        host.onFailure("DailyGiveawayPrizesFragment");
    }

    /**
     * Pairs a day's display label with its Calendar; toString returns the label, which
     * getDayLabels collects for the dialog.
     */
    class DayOption {
        public String label;
        public Calendar date;

        public DayOption(String lbl, Calendar dt) {
            label = lbl;
            date = dt;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

}
