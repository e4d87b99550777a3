/*
 * Builds a debug panel that shows app, user, session, account and push identifiers as labels that
 * copy their text to the clipboard when tapped. It also lets a tester pick a backend environment
 * and a notification mode, flip two flags, and edit a search key, username and password, saving
 * each change to the preferences store as it happens. onCreate gets the services from the service
 * locator and keeps the application context, and onCreateView depends on both because the copy
 * listener, switches and text fields use that context and store. Picking an environment saves it,
 * reconfigures the controller and refills the value rows from AppConstants. When the device is
 * online, an access-token request runs off the main thread and its result fills the share label;
 * onDestroy releases the subscriptions and the disposable bag.
 */
package com.es.CEdev.coreFragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.home.adapter.TextListAdapter;

import analytics.Analytics;

import schedulers.IoSchedulers;

import bindings.CheckedChangeObservable;
import bindings.TextChangeObservable;

import callbacks.ActionCallback;

import com.es.CEdev.framework.BaseFragment;

import config.Environment2;

import config.AppConstants;

import disposables.DisposableBag;

import api.ValidationListener;

import app.locator.ServiceLocator;

import logging.Logger;

import mainthread.MainSchedulers;

import network.ConnectivityService;

import res.Arrays2;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import rx.Subscription;

import app.contractor.AirshipController;
import app.contractor.BranchRepository;
import app.contractor.ContractorAssistController;

import app.repository.RelayState;

import app.settings.AppSettings;

import subjects.Subject2;

import preferences.AppPreferences;
import app.contractor.web.FontLoader;
import app.contractor.web.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * The host activity must implement ValidationListener: onCreate casts getActivity() to it, and
 * that cast throws ClassCastException for any other activity.
 */
public class ContractorAssistDebugFragment extends BaseFragment
{

    private Logger logger;

    private View rootView;

    private TextView appVersionLabel;
    private TextView networkNameLabel;
    private TextView userEmailLabel;
    private TextView userPhoneLabel;
    private TextView authTokenLabel;
    private TextView refreshTokenLabel;
    private TextView headerLabel;
    private TextView sessionIdLabel;
    private TextView accountIdLabel;

    private TextView firstKeyLabel;
    private TextView firstValueLabel;
    private TextView secondKeyLabel;
    private TextView sixthKeyLabel;
    private TextView sixthValueLabel;
    private TextView seventhKeyLabel;
    private TextView seventhValueLabel;
    private TextView sessionStateLabelHolder;


    private TextView branchIdLabel;
    private TextView accountCountLabel;
    private TextView webViewVersionLabel;
    private TextView buildVersionLabel;
    private TextView toolVersionLabel;
    private TextView carrierNameLabel;
    private TextView sdkVersionLabel;
    private TextView deviceTokenLabel;
    private TextView accountNumberLabel;
    private TextView crashButton;
    private TextView restartButton;
    public TextView sectionTitle;

    private TextView shareLabel;

    private TextView brandNameLabel;
    private TextView regionCodeLabel;
    private TextView localeLabel;
    private TextView countryCodeLabel;
    private TextView timeZoneLabel;
    private TextView userNameLabel;


    /**
     * Preferences store behind every persisted control here: the two switches, search key,
     * username, password, environment, notification mode and auto-date flag.
     */
    private AppPreferences settingsStore;
    public TextView dateLabel;
    private TextView secondValueLabel;
    private TextView thirdKeyLabel;
    private TextView thirdValueLabel;
    private TextView fourthKeyLabel;
    private TextView fourthValueLabel;
    private TextView fifthKeyLabel;
    private TextView fifthValueLabel;

    private TextView namedUserIdLabel;
    private TextView channelIdLabel;
    private TextView pushChannelIdLabel;


    private TextView closeHelpLabel;
    private EditText searchInput;

    //Copy Action Variable
    View.OnTouchListener  copyOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Acts only on ACTION_UP, so one tap copies once instead of once per touch event.
            // Returning true consumes every touch event on the label.
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // Uses appContext, which onCreate sets before any view exists, so the listener is
                // only ever called after that field is filled.
                ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                TextView textView = (TextView) v;
                ClipData copyClip = ClipData.newPlainText("Clip", textView.getText());
                clipboard.setPrimaryClip(copyClip);
                Toast.makeText(appContext, "Copied to clipboard " + textView.getText() , Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    /**
     * Emits the calendar parsed from the stored date string each time the date label is clicked;
     * it is created in onCreate so it exists before that click handler is attached.
     */
    public Subject2<Calendar> dateSubject;
    public Calendar selectedDate;

    /**
     * Application context, not the activity, so listeners and stores holding it do not keep the
     * activity alive.
     */
    private Context appContext;

    // Handle for service
    private BranchRepository sessionInfo;
    private RelayState userSessionService;

    /**
     * Host activity, told of pause and resume through onSuccess and onFailure with this fragment's
     * tag.
     */
    private ValidationListener hostActivity;


    /**
     * Collects the access-token request so onDestroy can dispose it in one call.
     */
    private DisposableBag disposables = new DisposableBag();


    private Subscription clearSearchSubscription;
    private Subscription clearPasswordSubscription;
    private EditText clearUsernameInput;
    private Subscription searchChangeSubscription;
    private Subscription switchBSubscription;
    private SwitchCompat switchB;
    private Subscription switchASubscription;

    private SwitchCompat switchA;
    private ImageButton searchClearButton;
    private ImageButton clearUsernameButton;
    private EditText clearPasswordInput;
    private ImageButton clearPasswordButton;

    private ContractorAssistController branchService;




    /**
     * Regular font loaded once in onCreate and applied to the key and value labels of rows two to
     * seven.
     */
    private Typeface typeface;

    private FrameLayout overlayFrame;



    private ImageButton helpCloseButton;
    private LinearLayout helpPanel;




    /**
     * Maps each environment display name to its Environment2 string; filled in initSpinners and
     * read when an environment is picked.
     */
    private Map<String, String> environmentValues;
    private ArrayList<String> environmentNames;
    private ArrayList<String> modeNames;
    private Spinner languageSpinner;
    private Spinner environmentSpinner;

    private void initSpinners(View rootView)
    {
        // Display names come from a string array and their order sets the spinner positions. The
        // next three puts need at least three entries, or get() throws IndexOutOfBoundsException.
        environmentNames = new ArrayList(Arrays.asList(getResources().getStringArray(Arrays2.environment_names)));

        // Index 0 maps to production, 1 to SIT and 2 to development. setupEnvironmentSpinner uses
        // the same positions when it restores the current environment, so the array and these puts
        // must stay in the same order.
        environmentValues.put(environmentNames.get(0), Environment2.PRODUCTION.toString());
        environmentValues.put(environmentNames.get(1),Environment2.SIT.toString());
        environmentValues.put(environmentNames.get(2),Environment2.DEVELOPMENT.toString());

        // Both rows share one row layout, so each spinner and title is looked up inside its own
        // row; the same ids then resolve to different views.
        View firstItem = rootView.findViewById(ViewIds.environment_item);
        environmentSpinner = (Spinner) firstItem.findViewById(ViewIds.item_spinner);
        TextView title = firstItem.findViewById(ViewIds.item_title);
        title.setText(getResources().getString(StringIds.environment_title));
        title.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        setupEnvironmentSpinner(environmentSpinner);
        View secondItem = rootView.findViewById(ViewIds.mode_item);
        // The spinner from the mode row is kept in languageSpinner and drives the notifications
        // flag through setupModeSpinner.
        languageSpinner = (Spinner) secondItem.findViewById(ViewIds.item_spinner);
        title = secondItem.findViewById(ViewIds.item_title);
        title.setText(getResources().getString(StringIds.mode_title));
        title.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
        setupModeSpinner(languageSpinner);
    }

    /**
     * A null header leaves whatever the share label already shows.
     */
    private void showHeaderText( String httpHeader) throws Throwable {
         if(httpHeader!=null)
            shareLabel.setText(httpHeader);
    }

    private void onSearchTextChanged(CharSequence sequence) {
        String searchTerm = sequence.toString();
        // Whitespace-only text counts as empty for the clear button, but the untrimmed text is
        // still saved. For example, "  " hides the button and stores "  " as the search key.
        if (searchTerm.trim().isEmpty()) {
            searchClearButton.setVisibility(View.GONE);
        } else {
            searchClearButton.setVisibility(View.VISIBLE);
        }

        settingsStore.setSearchKey(searchTerm);
    }

    /**
     * Only empties the field; hiding the button and saving the key are left to the text-change
     * subscription set up in setupSearchField.
     */
    private void clearSearch(View view2) {
        searchInput.setText("");
    }

    /**
     * Called at the end of onCreateView, after closeHelpLabel has been looked up.
     */
    private void applyTypeface() {
        closeHelpLabel.setTypeface(FontLoader.getBoldFontDefault(getActivity().getApplicationContext()));
    }

   // for switch A
   private void bindSwitchA()
   {
       // Restores the saved state before subscribing; each later toggle writes straight back, so
       // the switch and the stored flag stay in step.
       switchA = rootView.findViewById(ViewIds.switch_a);
       switchA.setChecked(settingsStore.isSwitchAEnabled(appContext));
       switchASubscription = CheckedChangeObservable.from(switchA).subscribe(new ActionCallback<Boolean>()
       {
           @Override
           public void call(Boolean aBoolean)
           {
               settingsStore.setSwitchAEnabled(appContext, aBoolean);
           }
       });
   }

    // for switch B
    private void bindSwitchB()
    {
        // Same pattern as switch A, with its own stored flag and subscription.
        switchB = rootView.findViewById(ViewIds.switch_b);
        switchB.setChecked(settingsStore.isSwitchBEnabled(appContext));
        switchBSubscription = CheckedChangeObservable.from(switchB).subscribe(new ActionCallback<Boolean>()
        {
            @Override
            public void call(Boolean aBoolean)
            {
                settingsStore.setSwitchBEnabled(appContext, aBoolean);
            }
        });
    }

    private void setupSearchField() {

        searchInput =  rootView.findViewById(ViewIds.search_input);
        searchClearButton =  rootView.findViewById(ViewIds.search_clear_button);
        // A null or blank saved key leaves the field as the layout defines it; any other value is
        // put back into the field.
        String key = settingsStore.getSearchKey();
        if (key != null && !key.trim().isEmpty()) {
            searchInput.setText(key);
        }

        // Every text change goes to onSearchTextChanged, which sets the clear button's visibility
        // and saves the key.
        searchChangeSubscription = TextChangeObservable.from(searchInput)
                .subscribe(sequence -> onSearchTextChanged(sequence));
        searchClearButton.setOnClickListener(view -> clearSearch(view));
    }

    @Override
    protected int getLayoutId()
    {
        return LayoutIds.fragment_contractor_assist_debug;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps the application context rather than the activity, for use by listeners and stores
        // that outlive a single view.
        appContext = this.getActivity().getApplicationContext();
        branchService = ServiceLocator.get(ContractorAssistController.class);
        settingsStore = ServiceLocator.get(AppPreferences.class);
        logger = ServiceLocator.get(Logger.class);


        // Logs a warning each time the panel is created.
        logger.log("ContractorAssistDebugFragment",'w',"Applications Debug Panel is being accessed...");

        dateSubject = Subject2.create();

        sessionInfo = ServiceLocator.get(BranchRepository.class);
        // Precondition: the host activity must implement ValidationListener, or this cast throws.
        hostActivity = (ValidationListener) getActivity();
        userSessionService = ServiceLocator.get(RelayState.class) ;
        typeface = FontLoader.getRegularFont(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        int layoutResourceId = getLayoutId();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(layoutResourceId, container, false);
        // Created here, before initSpinners fills it, so each new view starts with a fresh map.
        environmentValues = new ArrayMap<>();

        overlayFrame = (FrameLayout) rootView.findViewById(ViewIds.overlay_frame);
        // Hides the frame's foreground drawable. Touching the frame hides it again, and returning
        // false leaves the event unconsumed by this listener.
        overlayFrame.getForeground().setAlpha(0);
        overlayFrame.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                overlayFrame.getForeground().setAlpha(0);
                return false;
            }
        });


        ScrollView mainScrollView = rootView.findViewById(ViewIds.main_scroll_view);
        LinearLayout helpButtonLayout = rootView.findViewById(ViewIds.help_button_layout);

        helpPanel = (LinearLayout) rootView.findViewById(ViewIds.help_panel);
        // The help panel starts hidden, and its close button only hides it.
        helpPanel.setVisibility(View.GONE);


        closeHelpLabel = (TextView)  rootView.findViewById(ViewIds.close_help_label);
        closeHelpLabel .setText(getResources().getString(StringIds.close_help_text));
        helpCloseButton = (ImageButton) rootView.findViewById(ViewIds.help_close_button);
        helpCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                helpPanel.setVisibility(View.GONE);
            }
        });

        // Must run after environmentValues is created above, since initSpinners writes into it.
        initSpinners(rootView);

        sectionTitle = (TextView) rootView.findViewById(ViewIds.section_title);
        sectionTitle.setText(getResources().getString(StringIds.section_title));

        dateLabel = (TextView) rootView.findViewById(ViewIds.date_label);
        boolean autoDate = settingsStore.isAutoDateEnabled(appContext);

        // A non-blank in-memory date string is shown first. Only when it is blank and auto-date is
        // on is the stored value loaded into AppSettings and then shown. With auto-date off and a
        // blank value, the label keeps its layout text.
        if(!AppSettings.lastErrorMessage.trim().isEmpty())
        {
            dateLabel.setText(Utility.formatApiDate(appContext, AppSettings.lastErrorMessage));
        }
        else if(autoDate)
        {
            AppSettings.lastErrorMessage = settingsStore.getLastErrorMessage(appContext);
            String dateDescription = Utility.formatApiDate(appContext, AppSettings.lastErrorMessage);
            dateLabel.setText(dateDescription);
        }

        // Parsed once here and captured by the click handler, so a later change to the stored date
        // string is not seen until the view is created again.
        Calendar selectedDate = Utility.parseApiCalendar(appContext, AppSettings.lastErrorMessage);
        dateLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view4)
            {
                dateSubject.onNext(selectedDate);
            }
        });


        bindSwitchA();
        bindSwitchB();


        clearUsernameInput = rootView.findViewById(ViewIds.clear_username_input);
        clearUsernameButton = rootView.findViewById(ViewIds.clear_username_button);

        // Restores the saved username only when it is not blank.
        String key = settingsStore.getClearUsername(appContext);
        if (!key.trim().isEmpty()) {
            clearUsernameInput.setText(settingsStore.getClearUsername(appContext));
        }

        // Despite its name, clearSearchSubscription holds the username field's subscription. Both
        // branches store the raw text in AppSettings.pendingToken and the store; trimming only
        // decides the clear button's visibility.
        clearSearchSubscription  = TextChangeObservable.from(clearUsernameInput).subscribe(new ActionCallback<CharSequence>()
        {
            @Override
            public void call(CharSequence charSequence)
            {
                String text = charSequence.toString();
                if (text.trim().isEmpty()) {
                    clearUsernameButton.setVisibility(View.GONE);
                    AppSettings.pendingToken = text;
                    settingsStore.setClearUsername(appContext, text);
                } else {
                    clearUsernameButton.setVisibility(View.VISIBLE);
                    AppSettings.pendingToken = text;
                    settingsStore.setClearUsername(appContext, text);
                }
            }
        });
        clearUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                clearUsernameInput.setText("");
            }
        });

        clearPasswordInput  = rootView.findViewById(ViewIds.clear_password_input);
        clearPasswordButton = rootView.findViewById(ViewIds.clear_password_button);

        // Reuses key for the saved password; a blank value leaves the field empty.
        key = settingsStore.getClearPassword(appContext);
        if (!key.trim().isEmpty())
        {
            clearPasswordInput.setText(settingsStore.getClearPassword(appContext));
        }


        // Like the username field, the raw text is always saved, and trimming only sets the clear
        // button's visibility.
        clearPasswordSubscription  = TextChangeObservable.from(clearPasswordInput).subscribe(new ActionCallback<CharSequence>() {
            @Override
            public void call(CharSequence charSequence)
            {
                String text = charSequence.toString();
                if (text.trim().isEmpty())
                {
                    clearPasswordButton.setVisibility(View.GONE);
                    settingsStore.setClearPassword(appContext, text);

                } else {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                    settingsStore.setClearPassword(appContext, text);
                }
            }
        });

        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPasswordInput.setText("");
            }
        });

        // Sets up the search field last among the editable inputs.
        setupSearchField();



        // Build and tool version labels show fixed strings set here; the second reuses the
        // buildVersion variable.
        buildVersionLabel = (TextView) rootView.findViewById(ViewIds.build_version_label);
        String buildVersion = "2.3.0";
        buildVersionLabel.setText(buildVersion);
        buildVersionLabel.setOnTouchListener(copyOnTouchListener);

        toolVersionLabel = (TextView) rootView.findViewById(ViewIds.tool_version_label);
        buildVersion = "3.0.1";
        toolVersionLabel.setText(buildVersion);
        toolVersionLabel.setOnTouchListener(copyOnTouchListener);



        // Each label below shows a static AppSettings value read once at view creation, so later
        // changes appear only when the view is created again.
        carrierNameLabel = (TextView) rootView.findViewById(ViewIds.carrier_name_label);
        carrierNameLabel.setText(AppSettings.carrierName);
        carrierNameLabel.setOnTouchListener(copyOnTouchListener);

        appVersionLabel = (TextView) rootView.findViewById(ViewIds.app_version_label);
        appVersionLabel.setText(AppSettings.appVersion);
        appVersionLabel.setOnTouchListener(copyOnTouchListener);

        networkNameLabel = (TextView) rootView.findViewById(ViewIds.network_name_label);
        networkNameLabel.setText(AppSettings.networkName);
        networkNameLabel.setOnTouchListener(copyOnTouchListener);

        webViewVersionLabel = (TextView) rootView.findViewById(ViewIds.web_view_version_label);
        webViewVersionLabel.setText(AppSettings.webViewVersion);
        webViewVersionLabel.setOnTouchListener(copyOnTouchListener);

        userEmailLabel = (TextView) rootView.findViewById(ViewIds.user_email_label);
        userEmailLabel.setText(AppSettings.userEmail);
        userEmailLabel.setOnTouchListener(copyOnTouchListener);

        userPhoneLabel = (TextView) rootView.findViewById(ViewIds.user_phone_label);
        userPhoneLabel.setText(AppSettings.userPhone);
        userPhoneLabel.setOnTouchListener(copyOnTouchListener);

        authTokenLabel = (TextView) rootView.findViewById(ViewIds.auth_token_label);
        authTokenLabel.setText(AppSettings.authToken);
        authTokenLabel.setOnTouchListener(copyOnTouchListener);

        refreshTokenLabel = (TextView) rootView.findViewById(ViewIds.refresh_token_label);
        refreshTokenLabel.setText(AppSettings.refreshToken);
        refreshTokenLabel.setOnTouchListener(copyOnTouchListener);

        headerLabel = (TextView) rootView.findViewById(ViewIds.header_label);
        // Header text comes from resources, not from AppSettings.
        headerLabel.setText(getActivity().getResources().getText(StringIds.header_text));
        headerLabel.setOnTouchListener(copyOnTouchListener);

        sessionIdLabel = (TextView) rootView.findViewById(ViewIds.session_id_label);
        sessionIdLabel.setText(AppSettings.sessionId);
        sessionIdLabel.setOnTouchListener(copyOnTouchListener);
        
        accountIdLabel = (TextView) rootView.findViewById(ViewIds.account_id_label);
        accountIdLabel.setText(AppSettings.accountId);
        accountIdLabel.setOnTouchListener(copyOnTouchListener);

        brandNameLabel = (TextView) rootView.findViewById(ViewIds.brand_name_label);
        brandNameLabel.setText(AppSettings.brandName);
        brandNameLabel.setOnTouchListener(copyOnTouchListener);

        regionCodeLabel = (TextView) rootView.findViewById(ViewIds.region_code_label);
        regionCodeLabel.setText(AppSettings.regionCode);
        regionCodeLabel.setOnTouchListener(copyOnTouchListener);

        localeLabel = (TextView) rootView.findViewById(ViewIds.locale_label);
        localeLabel.setText(AppSettings.locale);
        localeLabel.setOnTouchListener(copyOnTouchListener);

        countryCodeLabel = (TextView) rootView.findViewById(ViewIds.country_code_label);
        countryCodeLabel.setText(AppSettings.countryCode);
        countryCodeLabel.setOnTouchListener(copyOnTouchListener);

        timeZoneLabel = (TextView) rootView.findViewById(ViewIds.time_zone_label);
        timeZoneLabel.setText(AppSettings.timeZone);
        timeZoneLabel.setOnTouchListener(copyOnTouchListener);

        userNameLabel = (TextView) rootView.findViewById(ViewIds.user_name_label);
        userNameLabel.setText(AppSettings.userName);
        userNameLabel.setOnTouchListener(copyOnTouchListener);

        branchIdLabel = (TextView) rootView.findViewById(ViewIds.branch_id_label);
        TextView accountCountKeyLabel = (TextView) rootView.findViewById(ViewIds.account_count_key_label);

        accountCountLabel = (TextView) rootView.findViewById(ViewIds.account_count_label);
        // Shows the repository's account count as text and copies it on tap.
        accountCountLabel.setText(String.valueOf(sessionInfo.accountCount));
        accountCountLabel.setOnTouchListener(copyOnTouchListener);

        LinearLayout item1 = (LinearLayout) rootView.findViewById(ViewIds.first_item);
        firstKeyLabel = item1.findViewById(ViewIds.item_key);
        firstValueLabel = item1.findViewById(ViewIds.item_value);

        // The first row's key is a fixed literal and its value comes from the session service;
        // rows one to three copy their value on tap.
        firstKeyLabel.setText("Username");
        firstValueLabel.setText(userSessionService.getUserName());
        firstValueLabel.setOnTouchListener(copyOnTouchListener);

        LinearLayout item2 = (LinearLayout) rootView.findViewById(ViewIds.second_item);
        secondKeyLabel = item2.findViewById(ViewIds.item_key);
        secondValueLabel = item2.findViewById(ViewIds.item_value);
        // Rows two to seven take their keys from resources, but their value labels get text only
        // from the environment spinner's selection listener.
        secondKeyLabel.setText(this.appContext.getResources().getString(StringIds.second_key));
        secondKeyLabel.setTypeface(typeface);
        secondValueLabel.setTypeface(typeface);
        secondValueLabel.setOnTouchListener(copyOnTouchListener);


        LinearLayout item3 = (LinearLayout) rootView.findViewById(ViewIds.third_item);
        thirdKeyLabel = item3.findViewById(ViewIds.item_key);
        thirdValueLabel = item3.findViewById(ViewIds.item_value);
        thirdKeyLabel.setText(this.appContext.getResources().getString(StringIds.third_key));
        thirdKeyLabel.setTypeface(typeface);
        thirdValueLabel.setTypeface(typeface);
        thirdValueLabel.setOnTouchListener(copyOnTouchListener);


        LinearLayout item4 = (LinearLayout) rootView.findViewById(ViewIds.fourth_item);
        fourthKeyLabel = item4.findViewById(ViewIds.item_key);
        fourthValueLabel = item4.findViewById(ViewIds.item_value);

        fourthKeyLabel.setText(this.appContext.getResources().getString(StringIds.fourth_key));
        fourthKeyLabel.setTypeface(typeface);
        fourthValueLabel.setTypeface(typeface);

        // Rows four to seven set fonts only and get no copy listener.
        LinearLayout item5 = (LinearLayout) rootView.findViewById(ViewIds.fifth_item);
        fifthKeyLabel = item5.findViewById(ViewIds.item_key);
        fifthValueLabel = item5.findViewById(ViewIds.item_value);

        fifthKeyLabel.setText(this.appContext.getResources().getString(StringIds.fifth_key));
        fifthKeyLabel.setTypeface(typeface);
        fifthValueLabel.setTypeface(typeface);


        LinearLayout item6 = (LinearLayout) rootView.findViewById(ViewIds.sixth_item);
        sixthKeyLabel = item6.findViewById(ViewIds.item_key);
        sixthValueLabel = item6.findViewById(ViewIds.item_value);

        sixthKeyLabel.setText(this.appContext.getResources().getString(StringIds.sixth_key));
        sixthKeyLabel.setTypeface(typeface);
        sixthValueLabel.setTypeface(typeface);


        LinearLayout item7 = (LinearLayout) rootView.findViewById(ViewIds.seventh_item);
        seventhKeyLabel = item7.findViewById(ViewIds.item_key);
        seventhValueLabel = item7.findViewById(ViewIds.item_value);

        seventhKeyLabel.setText(this.appContext.getResources().getString(StringIds.seventh_key));
        seventhKeyLabel.setTypeface(typeface);
        seventhValueLabel.setTypeface(typeface);

        TextView accountNumberKeyLabel = (TextView) rootView.findViewById(ViewIds.account_number_key_label);

        accountNumberLabel = (TextView) rootView.findViewById(ViewIds.account_number_label);
        accountNumberLabel.setText(String.valueOf(sessionInfo.accountNumber));
        accountNumberLabel.setOnTouchListener(copyOnTouchListener);

        // String.valueOf turns a missing "my_branch_id" entry into the text "null" instead of
        // throwing.
        String idValue = String.valueOf(sessionInfo.getBranchInfo().get("my_branch_id"));

        branchIdLabel.setText(idValue);

        TextView sessionStateKeyLabel = (TextView) rootView.findViewById(ViewIds.session_state_key_label);
        sessionStateLabelHolder = (TextView) rootView.findViewById(ViewIds.session_state_label);

        // The session state text is shown without a copy listener.
        String sessionState =  userSessionService.getSessionState(true);
        sessionStateLabelHolder.setText(sessionState);


        sdkVersionLabel = (TextView) rootView.findViewById(ViewIds.sdk_version_label);
        // The SDK version and device token are shown now and shown again after each environment
        // change.
        sdkVersionLabel.setText(AppConstants.sdkVersion);
        sdkVersionLabel.setOnTouchListener(copyOnTouchListener);
        deviceTokenLabel = (TextView) rootView.findViewById(ViewIds.device_token_label);
        deviceTokenLabel.setText(AppConstants.deviceToken);
        deviceTokenLabel.setOnTouchListener(copyOnTouchListener);

        // The push controller comes from the service locator, and its three ids are each shown
        // once and copyable.
        AirshipController airshipController =ServiceLocator.get(AirshipController.class);
        pushChannelIdLabel = (TextView) rootView.findViewById(ViewIds.push_channel_id_label);
        pushChannelIdLabel.setText(airshipController.getPushChannelId());
        pushChannelIdLabel.setOnTouchListener(copyOnTouchListener);
        namedUserIdLabel = (TextView) rootView.findViewById(ViewIds.named_user_id_label);
        namedUserIdLabel.setText(airshipController.getNamedUserId());
        namedUserIdLabel.setOnTouchListener(copyOnTouchListener);
        channelIdLabel = (TextView) rootView.findViewById(ViewIds.channel_id_label);
        channelIdLabel.setText(airshipController.getChannelId());
        channelIdLabel.setOnTouchListener(copyOnTouchListener);

        restartButton = (TextView) rootView.findViewById(ViewIds.restart_button);
        restartButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view4)
            {
                // Click handlers already run on the main thread, so runOnUiThread runs this
                // Runnable at once. finishAffinity finishes this activity and those below it in
                // the task that share its affinity.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getActivity().finishAffinity();
                    }
                });

            }
        });

        crashButton = (TextView) rootView.findViewById(ViewIds.crash_button);
        crashButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view4)
            {
                // Throws from the click handler on the main thread with a message from resources,
                // so the exception is uncaught.
                throw  new RuntimeException(getResources().getString(StringIds.crash_message));
             }
        });

        shareLabel = (TextView) rootView.findViewById(ViewIds.share_label);
        shareLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view4)
            {
                // Shares whatever the share label shows, which is the access-token header once
                // that request succeeds.
                Utility.shareText(shareLabel.getText().toString(), getActivity());
            }
        });

        ConnectivityService connectivityService = new ConnectivityService();
        // The token request runs only when connected; offline, the share label keeps its layout
        // text.
        boolean hasConnectivity = connectivityService.isConnected(appContext);
        if(hasConnectivity)
        {
            // The request runs on the IO scheduler and delivers on the main thread so
            // showHeaderText can touch the label. Failures are only logged, and the disposable
            // goes into the bag that onDestroy disposes.
            disposables.add(branchService.getAccessToken().subscribeOn(IoSchedulers.io()).observeOn(MainSchedulers.mainThread())
                    .subscribe(httpHeader -> showHeaderText(httpHeader),
                            throwable -> logger.log("ContractorAssistDebugFragment", 'w', "Access token request failed")));
        }

        // Runs after every label lookup so the bold font lands on the close-help label.
        applyTypeface();

        return rootView;
    }

    private void setupModeSpinner(Spinner modeSwitchSpinner )
    {
        // Names come from a resource array; positions 0 and 1 stand for notifications on and off.
        modeNames = new ArrayList(Arrays.asList(
                getResources().getStringArray(Arrays2.mode_names)));
        modeSwitchSpinner.setAdapter(new TextListAdapter(getActivity(), modeNames));
        // Restores the current flag: true selects position 0, false selects position 1.
        if(AppSettings.notificationsEnabled)
            modeSwitchSpinner.setSelection(0);
        else
            modeSwitchSpinner.setSelection(1);

            modeSwitchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view6, int position, long id)
                {
                    // Position 0 sets the flag and 1 clears it; any other position leaves it as it
                    // was, but the flag is still saved on the next line.
                    if(position == 0)
                    {
                        AppSettings.notificationsEnabled = true;
                    }
                    else if(position == 1)
                    {
                        AppSettings.notificationsEnabled = false;
                    }
                    settingsStore.setNotificationsEnabled(appContext, AppSettings.notificationsEnabled);
                 }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
    }


    private void setupEnvironmentSpinner(Spinner environmentSpinner)
    {
        environmentSpinner.setAdapter(new TextListAdapter(getActivity(), environmentNames));

        // Case-insensitive match of the current environment to a position, for example
        // "development" selects 2. If none match, no selection is made here.
        if(AppConstants.environment.equalsIgnoreCase(Environment2.DEVELOPMENT.toString()))
        {
            environmentSpinner.setSelection(2);
        }
        else if(AppConstants.environment.equalsIgnoreCase(Environment2.SIT.toString()))
        {
            environmentSpinner.setSelection(1);
        }
        else if(AppConstants.environment.equalsIgnoreCase(Environment2.PRODUCTION.toString()))
        {
            environmentSpinner.setSelection(0);
        }

        environmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Turns the picked position back into an environment string through the display
                // name. For example, position 1 gives the second name, which maps to the SIT
                // string, and that string is saved.
                String value = environmentValues.get(environmentNames.get(position));
                settingsStore.setEnvironment(appContext, value);
                // The labels below are read after configureEnvironment returns, so they show
                // whatever AppConstants holds at that point. They are looked up later in
                // onCreateView, so this callback depends on running after that method returns.
                branchService.configureEnvironment();

               deviceTokenLabel.setText(AppConstants.deviceToken);
               sdkVersionLabel.setText(AppConstants.sdkVersion);
               secondValueLabel.setText(AppConstants.secondValue);
               thirdValueLabel.setText(AppConstants.thirdValue);

               fourthValueLabel.setText(AppConstants.fourthValue);
               fifthValueLabel.setText(AppConstants.fifthValue);
               sixthValueLabel.setText(AppConstants.sixthValue);
               seventhValueLabel.setText(AppConstants.seventhValue);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });


    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Each subscription is null-checked because they are only created in onCreateView, which
        // may not have run before destruction.
        if(clearSearchSubscription != null)
            clearSearchSubscription.unsubscribe();
        if(clearPasswordSubscription != null)
            clearPasswordSubscription.unsubscribe();

        // Disposes the access-token request if it is still in flight.
        disposables.dispose();

        if(switchBSubscription != null)
            switchBSubscription.unsubscribe();
        if(switchASubscription != null)
            switchASubscription.unsubscribe();
        if(searchChangeSubscription != null)
            searchChangeSubscription.unsubscribe();

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Reports pause to the host through onSuccess with this fragment's tag.
        hostActivity.onSuccess(getTag());
    }

    @Override
    public void onResume()
    {
        super.onResume();
       // Reports resume to the host through onFailure with the tag, then records the screen view
       // in analytics.
       hostActivity.onFailure(getTag());
       Analytics.trackScreen("Debug");
    }


    @Override
    public void onStart() {
        // Only calls the superclass.
        super.onStart();
    }


}
