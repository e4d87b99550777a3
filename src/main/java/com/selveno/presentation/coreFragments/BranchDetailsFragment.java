/*
 * Shows the details of one branch: name, address, contact numbers, a static map, opening hours and
 * a button that makes it the user's current branch. Each time the fragment resumes, it subscribes
 * to the repository's lookup success and failure streams. If no branch object is present yet, it
 * starts a lookup, using the stored coordinates only when both are non-zero; otherwise it fills
 * the views at once. A successful lookup stores the result and calls populateViews. A failed
 * lookup shows the error panel. onPause drops both subscriptions, so the callbacks only touch
 * views while the fragment is resumed.
 */
package com.selveno.presentation.coreFragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import logging.Logger;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import util.RefreshCallback;
import app.contractor.web.Utility;

import java.text.ParseException;
import java.util.Calendar;

import res.DrawableIds;
import res.ViewIds;
import res.LayoutIds;
import res.StringIds;

import callbacks.ActionCallback;

import rx.Subscription;

import app.contractor.BranchRepository;
import app.contractor.ContractorAssistController;

import api.ValidationListener;

import analytics.Analytics;

/**
 * The view fields are bound in onCreateView and filled in populateViews, so populateViews must not
 * run before onCreateView has returned.
 */
public class BranchDetailsFragment extends BaseFragment{

    /**
     * When this is null in onResume, a lookup starts; when it is already set, the views are filled
     * straight from it.
     */
    public DataBranchInformation branchInformation;
    /**
     * Never assigned in this class, yet onResume and populateViews dereference it, so the creator
     * must set it before the fragment resumes.
     */
    public BranchRepository branchManager;
    /**
     * Run by selectBranch after the new branch is saved; it must be set before the action button
     * is pressed.
     */
    public RefreshCallback branchRefresh;
    public ImageView mapImage;
    public TextView nameTxt, addressTxt, addressTxt2, cityTxt, statecodeTxt;
    public TextView microEditText;
    public LinearLayout mapLayout;
    public TextView mapTxt;
    public TextView txtMonDay, txtMonTimings, txtTuesDay, txtTuesTimings, txtWedday, txtWedTimings, txtThursDay, txtThursTimings, txtFriDay, txtFriTimings, txtSatDay, txtSatTimings, txtSunDay, txtSunTimings;
    public TextView branchHeadingTxt, cdBranchIdTxt, mnBranchIdTxt, phoneBranchIdTxt, slBranchNameTxt, Sec_phoneBranchIdTxt, faxBranchIdTxt, mobileBranchIdTxt, sec_faxBranchIdTxt, smsBranchIdTxt, mobileEmailBranchIdTxt, glAcntBranchTxt;
    public TextView branchTxt;
    public Button button;
    public ImageButton closeBtn;
    private View rootView;

    /**
     * Passed unchanged to lookupBranch or lookupBranchNear; it stays empty unless the creator sets
     * it.
     */
    public String branchId = "";
    private Context context;
    private Logger logger;

    /**
     * Set by subscribeLookups and released by unsubscribeLookups; it is null until the first
     * onResume.
     */
    private Subscription branchSubscription;
    private Subscription detailsSubscription;
    /**
     * The hosting activity cast in onCreate; onResume reports the fragment tag to it.
     */
    private ValidationListener callbackHost;
    private ContractorAssistController preferences;
    public LinearLayout errorLayout;
    public TextView msg;


    /**
     * Order matters here: the branch is saved and its id is stored as the preferred branch before
     * the refresh callback runs and branchChanged emits true, so listeners read the new selection.
     */
    private void selectBranch(DataBranchInformation branch) {
        branchManager.saveSelectedBranch(branch);
        preferences.updateUserPreferredBranch(branch.id);
        branchRefresh.onAction();
        branchManager.branchChanged.onNext(true);
    }

    /**
     * Must run after onCreateView has bound every view, or the first setTypeface throws. Headings
     * use the bold font and all other text the regular one; populateViews later switches today's
     * row to bold.
     */
    private void applyTypefaces() {
        msg.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
        nameTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        button.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        addressTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        addressTxt2.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        microEditText.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        cityTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        statecodeTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        mapTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));

        branchHeadingTxt.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
        cdBranchIdTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        mnBranchIdTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        phoneBranchIdTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        slBranchNameTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        Sec_phoneBranchIdTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        faxBranchIdTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        mobileBranchIdTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        sec_faxBranchIdTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        smsBranchIdTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        mobileEmailBranchIdTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        glAcntBranchTxt.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        branchTxt.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));

        txtMonDay.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        txtMonTimings.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        txtTuesDay.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        txtTuesTimings.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        txtWedday.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        txtWedTimings.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        txtThursDay.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        txtThursTimings.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        txtFriDay.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        txtFriTimings.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        txtSatDay.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        txtSatTimings.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        txtSunDay.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        txtSunTimings.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
    }

    /**
     * The branch is passed through prepareBranch again before any text is set. A phone, secondary
     * phone, mobile or SMS row is hidden when its value is null or empty, and the extra contact
     * row is always hidden. Fax and the other ID texts are styled but not filled here.
     */
    private void populateViews() {
        branchInformation = branchManager.prepareBranch(branchInformation);
        nameTxt.setText(branchInformation.name);
        addressTxt.setText(branchInformation.address.getAddressLine1());
        cityTxt.setText(branchInformation.address.getCity());
        statecodeTxt.setText(branchInformation.address.getStateCode() + " " + branchInformation.address.getPostalCode());
        rootView.findViewById(ViewIds.extra_contact_row).setVisibility(View.GONE);

        if (branchInformation.phone == null || branchInformation.phone.isEmpty())
            rootView.findViewById(ViewIds.phone_row).setVisibility(View.GONE);
        else
            phoneBranchIdTxt.setText(Utility.formatPhone(branchInformation.phone));

        if (branchInformation.secondaryPhone == null || branchInformation.secondaryPhone.isEmpty())
            rootView.findViewById(ViewIds.secondary_phone_row).setVisibility(View.GONE);
        else
            Sec_phoneBranchIdTxt.setText(Utility.formatPhone(branchInformation.secondaryPhone));

        if (branchInformation.mobile == null || branchInformation.mobile.isEmpty())
            rootView.findViewById(ViewIds.mobile_row).setVisibility(View.GONE);
        else
            mobileBranchIdTxt.setText(Utility.formatPhone(branchInformation.mobile));

        if (branchInformation.sms == null || branchInformation.sms.isEmpty())
            rootView.findViewById(ViewIds.sms_row).setVisibility(View.GONE);
        else
            smsBranchIdTxt.setText(Utility.formatPhone(branchInformation.sms));

        // Tapping the map opens a geo URI in a chooser. For example, latitude 40.5, longitude
        // -74.2 and line one "12 Main St" give "geo:40.5,-74.2?q=12%20Main%20St".
        mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("geo:" + branchInformation.latitude + "," + branchInformation.longitude + "?q=" + Uri.encode(branchInformation.address.getAddressLine1())));
                Intent chooseIntent = Intent.createChooser(intent, "");
                getActivity().startActivity(chooseIntent);
            }
        });

        // Before layout the image reports zero width and height, so the map URL is built only once
        // the layout pass has measured it.
        mapImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Load the map only once the image has been measured
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    mapImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else mapImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The URL is sized to the measured image and takes the current orientation, so the
                // fetched map fits the view.
                String mapUrl = branchManager.getMapUrl(branchInformation, mapImage.getWidth(), mapImage.getHeight(), getActivity().getResources().getConfiguration().orientation, true);
                ImageLoader mapLoader = ServiceLocator.get(ImageLoader.class);
                mapLoader.loadUrl(getActivity(), mapUrl, mapImage);
            }
        });
        // The button shows the active style when this branch's id equals the repository's current
        // branch id, and otherwise the select style with no icon.
        if (branchInformation.id.equals(branchManager.getCurrentBranchId())) {
            button.setText(getActivity().getResources().getString(StringIds.active_branch) + " " + getActivity().getResources().getString(StringIds.branch));
            button.setBackgroundResource(DrawableIds.active_branch_action);
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(Utility.getDrawableCompat(getActivity(), DrawableIds.ic_check_accent_24dp), null, null, null);
            button.setTextColor(Utility.getColorCompat(getActivity(), DrawableIds.active_bar));
        } else{
            button.setText(getActivity().getResources().getString(StringIds.make) + " " + getActivity().getResources().getString(StringIds.branch));
            button.setBackgroundResource(DrawableIds.select_branch_action);
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            button.setTextColor(Utility.getColorCompat(getActivity(), DrawableIds.button_dark));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing the button on the current branch only shows a toast. On any other
                // branch the button switches to the active style first, then selectBranch saves
                // the choice.
                if (branchInformation.id.equals(branchManager.getCurrentBranchId())) {
                    Toast.makeText(getActivity(), context.getResources().getString(StringIds.already) + " " + getActivity().getResources().getString(StringIds.current_branch), Toast.LENGTH_SHORT).show();
                } else {
                    button.setText(getActivity().getResources().getString(StringIds.active_branch) + " " + getActivity().getResources().getString(StringIds.branch));
                    button.setBackgroundResource(DrawableIds.active_branch_action);
                    button.setCompoundDrawablesRelativeWithIntrinsicBounds(Utility.getDrawableCompat(getActivity(), DrawableIds.ic_check_accent_24dp), null, null, null);
                    button.setTextColor(Utility.getColorCompat(getActivity(), DrawableIds.active_bar));
                    selectBranch(branchInformation);
                }
            }
        });
        // Line two is shown only when it is not blank. If it equals line one, ignoring case (for
        // example "12 Main St" and "12 MAIN ST"), only line one is shown and line two is hidden. A
        // blank line two leaves addressTxt2 with its layout visibility.
        String temp = this.branchInformation.address.getAddressLine2();
        if (temp != null && !temp.trim().equalsIgnoreCase("")) {
            if (this.branchInformation.address.getAddressLine2().equalsIgnoreCase(this.branchInformation.address.getAddressLine1())) {
                addressTxt.setText(this.branchInformation.address.getAddressLine1());
                addressTxt.setVisibility(View.VISIBLE);
                addressTxt2.setVisibility(View.GONE);
            } else {
                addressTxt2.setText(this.branchInformation.address.getAddressLine2());
                addressTxt2.setVisibility(View.VISIBLE);
            }
        }
        String temp2 = this.branchManager.describeBranch(this.branchInformation);
        microEditText.setText(temp2);


        // Same geo URI as the map image, but it is started directly with request code 1 rather
        // than through a chooser.
        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("geo:" + branchInformation.latitude + "," + branchInformation.longitude + "?q=" + Uri.encode(branchInformation.address.getAddressLine1())));
                getActivity().startActivityForResult(intent, 1);
            }
        });

        // Dials the raw stored number; the formatted form is used only for display.
        phoneBranchIdTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + branchInformation.phone));
                Intent chooser = Intent.createChooser(intent, "");
                context.startActivity(chooser);
            }
        });

        mobileBranchIdTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + branchInformation.mobile));
                Intent chooser = Intent.createChooser(intent, "");
                context.startActivity(chooser);
            }
        });

        // Uses an smsto URI with ACTION_SENDTO so a messaging app opens addressed to the branch
        // SMS number.
        smsBranchIdTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:" + branchInformation.sms));
                context.startActivity(intent);
            }
        });
        // The day numbers follow Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7. That
        // is why Monday asks for 2 and Sunday for 1.
        try {
            txtMonTimings.setText(this.branchManager.getHoursForDay(context, 2, this.branchInformation, false));
            txtTuesTimings.setText(this.branchManager.getHoursForDay(context, 3, this.branchInformation, false));
            txtWedTimings.setText(this.branchManager.getHoursForDay(context, 4, this.branchInformation, false));
            txtThursTimings.setText(this.branchManager.getHoursForDay(context, 5, this.branchInformation, false));
            txtFriTimings.setText(this.branchManager.getHoursForDay(context, 6, this.branchInformation, false));
            txtSatTimings.setText(this.branchManager.getHoursForDay(context, 7, this.branchInformation, false));
            txtSunTimings.setText(this.branchManager.getHoursForDay(context, 1, this.branchInformation, false));

            // Highlight today's opening hours
            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK comes from the device's default time zone. On a Wednesday it returns 4,
            // so the Wednesday label and hours become bold, overriding the regular font set in
            // applyTypefaces.
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            switch (day) {
                case Calendar.SUNDAY:
                    txtSunDay.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
                    txtSunTimings.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
                    break;
                case Calendar.MONDAY:
                    txtMonDay.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
                    txtMonTimings.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
                    break;
                case Calendar.TUESDAY:
                    txtTuesDay.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
                    txtTuesTimings.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
                    break;
                case Calendar.WEDNESDAY:
                    txtWedday.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
                    txtWedTimings.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
                    break;
                case Calendar.THURSDAY:
                    txtThursDay.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
                    txtThursTimings.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
                    break;
                case Calendar.FRIDAY:
                    txtFriDay.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
                    txtFriTimings.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
                    break;
                case Calendar.SATURDAY:
                    txtSatDay.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
                    txtSatTimings.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
                    break;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Subscribe the Callbacks
     */
    private void subscribeLookups() {
        // Both subscriptions are made in onResume and released in onPause, so the callbacks below
        // run only while the fragment is resumed.
        branchSubscription = branchManager.branchLookupSuccess.subscribe(branchLookupCallback);
        detailsSubscription = branchManager.branchLookupFailure.subscribe(lookupErrorCallback);
    }
    /**
     * Both fields are null until subscribeLookups has run, so this must follow it. The pause and
     * resume pairing guarantees that order.
     */
    private void unsubscribeLookups() {
        branchSubscription.unsubscribe();
        detailsSubscription.unsubscribe();
    }
    /**
     * Receives the looked-up branch as an Object and casts it to DataBranchInformation. It hides
     * any earlier error panel before filling the views; populateViews calls prepareBranch on it
     * once more.
     */
    private ActionCallback<Object> branchLookupCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object branchInfo) {
            branchInformation = (DataBranchInformation) branchInfo;
            branchInformation = branchManager.prepareBranch(branchInformation);
            logger.log("BranchDetailsFragment",'d'," Branch Details Lookup: Success");
            errorLayout.setVisibility(View.GONE);
            populateViews();
        }
    };
    /**
     * Expects an Exception. Its message replaces the default connection text set in onCreateView,
     * and the failure is logged as an event.
     */
    private ActionCallback<Object> lookupErrorCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object error) {

            errorLayout.setVisibility(View.VISIBLE);
            Exception errorDetails = (Exception) error;
            msg.setText(errorDetails.getMessage());
            logger.logEvent("BranchDetailsFragment",'e', "Branch Details Lookup: Failure " + errorDetails.getMessage(), true);

        }
    };
    /**
     * Read by onCreateView when it inflates the root view.
     */
    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_branch_details;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the activity as the context that later starts dial and SMS intents and loads the
        // toast string.
        context = getActivity();
        preferences = ServiceLocator.get(ContractorAssistController.class);
        logger = ServiceLocator.get(Logger.class);

        // The hosting activity must implement ValidationListener, or this cast throws a
        // ClassCastException.
        callbackHost = (ValidationListener) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false so the fragment machinery can attach the view itself.
        // The root is kept for the row lookups in populateViews.
        rootView = inflater.inflate(getLayoutId(), container, false);


        logger = ServiceLocator.get(Logger.class);

        ScrollView scrollViewlist = (ScrollView) rootView.findViewById(ViewIds.scroll_view);

        errorLayout = (LinearLayout) rootView.findViewById(ViewIds.error_layout);
        // The error panel starts hidden with a default message until a lookup fails.
        errorLayout.setVisibility(View.GONE);
        msg = (TextView) rootView.findViewById(ViewIds.error_message);
        msg.setText(getResources().getString(StringIds.connrefused));

        closeBtn = (ImageButton) rootView.findViewById(ViewIds.close_button);
        // The close button is hidden; if it is shown and pressed, it finishes the whole hosting
        // activity.
        closeBtn.setVisibility(View.GONE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        RelativeLayout branchlayout = (RelativeLayout) rootView.findViewById(ViewIds.branch_layout);

        LinearLayout addressLayout = (LinearLayout) rootView.findViewById(ViewIds.address_layout);
        mapImage = (ImageView) rootView.findViewById(ViewIds.map_image);
        LinearLayout phoneLayout = (LinearLayout) rootView.findViewById(ViewIds.phone_layout);
        nameTxt = (TextView) rootView.findViewById(ViewIds.branch_name);
        button = (Button) rootView.findViewById(ViewIds.branch_action_button);
        addressTxt = (TextView) rootView.findViewById(ViewIds.address_line1);
        addressTxt2 = (TextView) rootView.findViewById(ViewIds.address_line2);
        microEditText = (TextView) rootView.findViewById(ViewIds.branch_info_text);
        cityTxt = (TextView) rootView.findViewById(ViewIds.city);
        statecodeTxt = (TextView) rootView.findViewById(ViewIds.state_zip);

        mapLayout = (LinearLayout) rootView.findViewById(ViewIds.map_layout);
        mapTxt = (TextView) rootView.findViewById(ViewIds.map_text);

        LinearLayout brnchlistAdress = (LinearLayout) rootView.findViewById(ViewIds.branch_list_address);
        branchHeadingTxt = (TextView) rootView.findViewById(ViewIds.branch_heading);
        cdBranchIdTxt = (TextView) rootView.findViewById(ViewIds.cd_branch_id);
        mnBranchIdTxt = (TextView) rootView.findViewById(ViewIds.mn_branch_id);
        phoneBranchIdTxt = (TextView) rootView.findViewById(ViewIds.phone_value);
        slBranchNameTxt = (TextView) rootView.findViewById(ViewIds.sl_branch_name);
        Sec_phoneBranchIdTxt = (TextView) rootView.findViewById(ViewIds.secondary_phone_value);
        faxBranchIdTxt = (TextView) rootView.findViewById(ViewIds.fax_branch_id);
        mobileBranchIdTxt = (TextView) rootView.findViewById(ViewIds.mobile_value);
        sec_faxBranchIdTxt = (TextView) rootView.findViewById(ViewIds.sec_fax_branch_id);
        smsBranchIdTxt = (TextView) rootView.findViewById(ViewIds.sms_value);
        mobileEmailBranchIdTxt = (TextView) rootView.findViewById(ViewIds.mobile_email_branch_id);
        glAcntBranchTxt = (TextView) rootView.findViewById(ViewIds.gl_account_branch);

        LinearLayout extra = (LinearLayout)rootView.findViewById(ViewIds.hours_layout);
        branchTxt = (TextView) rootView.findViewById(ViewIds.hours_heading);

        txtMonDay = (TextView) rootView.findViewById(ViewIds.monday_label);
        txtMonTimings = (TextView) rootView.findViewById(ViewIds.monday_hours);
        txtTuesDay = (TextView) rootView.findViewById(ViewIds.tuesday_label);
        txtTuesTimings = (TextView) rootView.findViewById(ViewIds.tuesday_hours);
        txtWedday = (TextView) rootView.findViewById(ViewIds.wednesday_label);
        txtWedTimings = (TextView) rootView.findViewById(ViewIds.wednesday_hours);
        txtThursDay = (TextView) rootView.findViewById(ViewIds.thursday_label);
        txtThursTimings = (TextView) rootView.findViewById(ViewIds.thursday_hours);
        txtFriDay = (TextView) rootView.findViewById(ViewIds.friday_label);
        txtFriTimings = (TextView) rootView.findViewById(ViewIds.friday_hours);
        txtSatDay = (TextView) rootView.findViewById(ViewIds.saturday_label);
        txtSatTimings = (TextView) rootView.findViewById(ViewIds.saturday_hours);
        txtSunDay = (TextView) rootView.findViewById(ViewIds.sunday_label);
        txtSunTimings = (TextView) rootView.findViewById(ViewIds.sunday_hours);


        // Fonts are applied once here, after every view field is bound.
        applyTypefaces();
        return rootView;
    }

    /**
     * Pause the Fragment
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribing here stops lookup results from reaching the views while the fragment is
        // paused.
        unsubscribeLookups();
    }


    /**
     * Resume the Fragment, and request the branch details when none are loaded yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The fragment tag is sent to the host's onFailure on every resume, before the
        // subscriptions are made.
        callbackHost.onFailure(getTag());
        // Subscribing comes before the lookup so that a result cannot be emitted before a callback
        // is listening.
        subscribeLookups();
        if (branchInformation == null) {
            double lat = branchManager.latitude;
            double lang = branchManager.longitude;
            // The nearby lookup runs only when both coordinates are non-zero. Latitude 41.8 with
            // longitude 0.0, or latitude 0.0 with any longitude, falls back to the lookup by id
            // alone.
            if (lat != 0.0d) {
                if (lang != 0.0d) {
                    branchManager.lookupBranchNear(branchId,lat,lang);
                }else{
                    branchManager.lookupBranch(branchId);
                }
            } else {
                branchManager.lookupBranch(branchId);
            }
        } else {
            // A branch that is already loaded, for example when resuming after a pause, fills the
            // views again without a new request.
            populateViews();
        }
        //Track Fragment for Analytics
        Analytics.trackScreen("Branch Details");

    }

}
