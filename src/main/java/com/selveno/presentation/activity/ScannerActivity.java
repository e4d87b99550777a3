/*
 * Scans barcodes continuously through a decorated camera view and acts on a result according to
 * the scan mode read from the launching intent. In the default mode the decoded text is returned
 * to the caller and the screen closes. In scan-and-stock mode the text is passed to a confirmation
 * screen, and any message that screen sends back is shown in a coloured bar. The fields
 * resultHandled and manualMode gate the decode callback: one scan is acted on until onResume
 * clears resultHandled, and while manualMode is true decodes are ignored until the tap-to-scan
 * button clears it. Flash, sound and auto-scan choices are read from the shared settings object
 * and written back to it.
 */
package com.selveno.presentation.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.es.CE.R;
import com.es.CEdev.enums.ScanMode;
import com.es.CEdev.utils.AppServices;
import com.es.CEdev.utils.AppSettings;
import app.contractor.web.AppUtils;
import com.es.CEdev.utils.FontProvider;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

public class ScannerActivity extends Activity implements DecoratedBarcodeView.TorchListener {

    /**
     * Request code used when launching the confirmation screen; onActivityResult only reacts to
     * results that carry it.
     */
    private static final int REQUEST_CODE_DETAIL = 4;
    /**
     * Set once a scan is acted on, so later decodes from the continuous stream are ignored;
     * onResume resets it, so a new scan is accepted after the launched screen returns or the app
     * comes back to the foreground.
     */
    private boolean resultHandled = false;

    private DecoratedBarcodeView barcodeView;
    private CaptureManager captureManager;
    /**
     * Receives every decode from the continuous decoder started in onCreate and does nothing while
     * manualMode is true or once resultHandled is set.
     */
    private BarcodeCallback barcodeCallback =  new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (!manualMode) {

                // Example: in default mode a scan of "123" beeps if sound is on, marks the result
                // handled, returns "123" under "text_result" with RESULT_OK and closes the screen.
                if (scanMode == ScanMode.DEFAULT && !resultHandled) {
                    playBeep();
                    resultHandled = true;

                    // return text in intent
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("text_result", result.getResult().getText());
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else if (scanMode == ScanMode.SCAN_AND_STOCK && !resultHandled) {
                    playBeep();
                    resultHandled = true;
                    // A tap-to-scan allows one result; manual mode from the stored setting returns.
                    manualMode = !settings.isAutoScanEnabled(activity);

                    // launch detail
                    Intent launchScanFragment = new Intent(activity, ScanAndStockFragmentActivity.class);
                    // The stock list's extras go along to the confirmation screen.
                    launchScanFragment.putExtras(getIntent());
                    // Uses the same key name that onCreate reads the ScanMode from, but here its
                    // value is the decoded text.
                    launchScanFragment.putExtra("scanerModekey", result.getResult().getText());
                    launchScanFragment.putExtra("currentFragment", "scanConfirmation");
                    // Started from this activity, so its result comes back through
                    // onActivityResult with REQUEST_CODE_DETAIL.
                    activity.startActivityForResult(launchScanFragment, REQUEST_CODE_DETAIL);
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    private ImageButton flashButton;
    private ImageButton soundButton;
    private Button filterAllButton;
    private Button filterInStoreButton;

    /**
     * Mirrors the torch state and is changed only by onTorchOn and onTorchOff; the flash button
     * reads it to decide which way to switch.
     */
    private boolean flashOn;
    private AppSettings settings;
	private Activity activity;
	private boolean soundOn;
    private ScanMode scanMode;
    /**
     * While true, decodes are ignored; set from the inverse of the stored auto-scan setting and
     * changed by the tabs, the tap-to-scan button and each scan-and-stock result.
     */
    private boolean manualMode;

    private Typeface typeface;

    private FloatingActionButton tapToScanButton;
    private RelativeLayout tapToScanContainer;
    private LinearLayout errorBar;
    private TextView errorMessage;

    private ImageButton closeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_scanner);

        settings = AppServices.getInstance().getSettings();
        // Auto-scan disabled in settings means the screen starts in manual mode and waits for a
        // tap.
        manualMode = !settings.isAutoScanEnabled(this);
        scanMode = ScanMode.DEFAULT;
        activity = this;
        typeface = FontProvider.getTypeface(activity);

        // The mode extra is cast to ScanMode; without that key the scanner stays in DEFAULT mode.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("scanerModekey")) {
            scanMode = (ScanMode) getIntent().getExtras().get("scanerModekey");
        }


        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        barcodeView.setTorchListener(this);
        // Decoding starts here; the callback reads manualMode and scanMode, which are already set
        // above.
        barcodeView.decodeContinuous(barcodeCallback);
        soundOn = settings.isSoundEnabled(activity);
        flashOn = settings.isFlashEnabled(activity);

        captureManager = new CaptureManager(this, barcodeView);
        // The capture manager takes its options from the launching intent and from any saved
        // state.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);

        // error bar
        errorBar = (LinearLayout) findViewById(R.id.ll_top_error_message_bar_container);
        errorBar.setVisibility(View.GONE);
        errorMessage = (TextView) findViewById(R.id.tv_error_message);
        closeButton = (ImageButton) findViewById(R.id.ib_close_screen);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // title
        TextView title = (TextView) findViewById(R.id.tv_scanner_top_bar_title);
        title.setTypeface(typeface);
        title.setText( scanMode == ScanMode.SCAN_AND_STOCK ? getResources().getString(R.string.scan_and_stock_list_page_title)  : "Scanner");

        // flash button
        flashButton = (ImageButton) findViewById(R.id.ab_flash);
        flashButton.setColorFilter(AppUtils.getColor(activity, flashOn ? R.color.contractor_color_accent : R.color.gray_claims_forms_indicators));
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the hardware torch is switched here; the torch listener then updates
                // flashOn, the button colour and the stored setting.
                if (flashOn) {
                    barcodeView.setTorchOff();
                } else {
                    barcodeView.setTorchOn();
                }
            }
        });

        // sound button
        soundButton = (ImageButton) findViewById(R.id.ab_sound);
        soundButton.setColorFilter(AppUtils.getColor(activity,  soundOn ? R.color.contractor_color_accent : R.color.gray_claims_forms_indicators));
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipped, recoloured and saved at once, so playBeep uses the new value on the
                // next scan.
                soundOn = !soundOn;
                soundButton.setColorFilter(AppUtils.getColor(activity, soundOn ? R.color.contractor_color_accent : R.color.gray_claims_forms_indicators));
                settings.setSoundEnabled(activity, soundOn);
            }
        });

        // turn on flash on start if user set in settings
        if (flashOn) {
            barcodeView.setTorchOn();
        } else {
            barcodeView.setTorchOff();
        }

        // tap to scan
        tapToScanContainer = (RelativeLayout) findViewById(R.id.ll_vertical_center_tap_to_scan_container);
        tapToScanButton = (FloatingActionButton) findViewById(R.id.fb_tap_to_scan);
        tapToScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing manualMode lets the next decode through. Auto-scan is also saved as
                // disabled, so after a scan-and-stock result manualMode is restored to true and
                // each tap allows exactly one scan.
                manualMode = false;
                settings.setAutoScanEnabled(activity, manualMode);
            }
        });

        // auto / manual scan tabs
        setupTabs(settings.isAutoScanEnabled(this));
    }

    /**
     * Shows the two-tab container and wires both buttons: the first switches to automatic scanning
     * and hides the tap-to-scan button; the second switches to manual scanning and shows it.
     */
    private void setupTabs(boolean mode) {
        findViewById(R.id.ll_two_tabs_container).setVisibility(View.VISIBLE);

        filterAllButton = (Button) findViewById(R.id.bt_filter_all_products);
        filterAllButton.setTypeface(FontProvider.getTypeface(activity));
        filterAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTabStyles(true);
                tapToScanContainer.setVisibility(View.GONE);
                manualMode = false;
                // Saved so the next launch, and the manual-mode reset after each scan-and-stock
                // result, follow this choice.
                settings.setAutoScanEnabled(activity, true);
            }
        });

        filterInStoreButton = (Button) findViewById(R.id.bt_filter_in_store);
        filterInStoreButton.setText(getResources().getString(R.string.ahri_outdoor_models_filters_in_store) + " " + getResources().getString(R.string.bu_store_branch_flavor));
        filterInStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTabStyles(false);
                tapToScanContainer.setVisibility(View.VISIBLE);
                manualMode = true;
                settings.setAutoScanEnabled(activity, false);
            }
        });

        updateTabStyles(mode);
    }

    /**
     * Resets the labels to "Auto" and "Manual" on every call; true highlights the first tab and
     * hides the tap-to-scan container, false highlights the second tab and shows it.
     */
    private void updateTabStyles(boolean allModels) {
        filterAllButton.setText("Auto");
        filterInStoreButton.setText("Manual");
        if (allModels) {
            filterAllButton.setSelected(true);
            filterAllButton.setTextColor(AppUtils.getColor(this, R.color.contractor_color_accent));
            filterAllButton.setAlpha(1);
            filterInStoreButton.setSelected(false);
            filterInStoreButton.setTextColor( AppUtils.getColor(this, R.color.black));
            // The unselected tab is dimmed to 0.54 alpha, the selected one fully opaque.
            filterInStoreButton.setAlpha(0.54f);

            tapToScanContainer.setVisibility(View.GONE);
        } else {
            filterInStoreButton.setSelected(true);
            filterInStoreButton.setTextColor( AppUtils.getColor(this, R.color.contractor_color_accent));
            filterInStoreButton.setAlpha(1);
            filterAllButton.setSelected(false);
            filterAllButton.setTextColor(AppUtils.getColor(this, R.color.black));
            filterAllButton.setAlpha(0.54f);

            tapToScanContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays only when soundOn is true, using a ringtone loaded from an android.resource URI built
     * from the package name and a fixed resource number.
     */
    private void playBeep() {
        if (soundOn) {
            Uri soundUri = Uri.parse("android.resource://" + activity.getPackageName() + "/2131689473");
            RingtoneManager.getRingtone(getApplicationContext(), soundUri).play();
        }
    }

    /**
     * Appends the clickable text to the message inside a font tag coloured by a string resource
     * and renders the result as HTML. For example, "Saved" with "Undo" becomes "Saved<font
     * color=…> Undo</font> ". The type then picks the colours: 0 uses error colours, 1 warning
     * colours, and 2 or any other value the primary background with gray text.
     */
    private void showErrorMessage(String message, String clickableTextOfMessage, int type) {
        clickableTextOfMessage = "<font color=" + getResources().getString(R.string.bu_color_link_html) + "> " + clickableTextOfMessage + "</font> ";
        message = message + clickableTextOfMessage;
        AppUtils.setHtmlText(errorMessage, message);

        errorMessage.setTypeface(FontProvider.getTypeface(activity));
        errorBar.setVisibility(View.VISIBLE);

        ImageView image = (ImageView) errorBar.findViewById(R.id.iv_error_message);
        image.setImageResource(R.drawable.error_info);
        image.setVisibility(View.VISIBLE);
        ImageButton closeButton = (ImageButton) errorBar.findViewById(R.id.ib_error_message);
        closeButton.setImageResource(R.drawable.cancel_info);
        closeButton.setVisibility(View.VISIBLE);

        switch (type) {
            case 0:
                errorBar.setBackgroundColor(AppUtils.getColor(this, R.color.error_message_container_error));
                errorMessage.setTextColor(AppUtils.getColor(this, R.color.error_message_container_error_text));
                image.setColorFilter(AppUtils.getColor(this, R.color.error_message_container_error_text));
                closeButton.setColorFilter(AppUtils.getColor(this, R.color.error_message_container_error_text));
                break;
            case 1:
                errorBar.setBackgroundColor(AppUtils.getColor(this, R.color.yellow_warning_pop_ups));
                errorMessage.setTextColor(AppUtils.getColor(this, R.color.error_message_container_warning_text));
                image.setColorFilter(AppUtils.getColor(this, R.color.error_message_container_warning_text));
                closeButton.setColorFilter(AppUtils.getColor(this, R.color.error_message_container_warning_text));
                break;
            case 2:
                errorBar.setBackgroundColor(AppUtils.getColor(this, R.color.contractor_color_primary));
                errorMessage.setTextColor(AppUtils.getColor(this, R.color.gray_for_connection_error_popup_info_text));
                image.setColorFilter(AppUtils.getColor(this, R.color.gray_for_connection_error_popup_info_text));
                closeButton.setColorFilter(AppUtils.getColor(this, R.color.gray_for_connection_error_popup_info_text));
                break;
            default:
                errorBar.setBackgroundColor(AppUtils.getColor(this, R.color.contractor_color_primary));
                errorMessage.setTextColor(AppUtils.getColor(this, R.color.gray_for_connection_error_popup_info_text));
                image.setColorFilter(AppUtils.getColor(this, R.color.gray_for_connection_error_popup_info_text));
                closeButton.setColorFilter(AppUtils.getColor(this, R.color.gray_for_connection_error_popup_info_text));
                break;
        }

        // Closing the bar hides it and restarts the capture manager and camera view, matching the
        // pause done in onPause.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorBar.setVisibility(View.GONE);

                // resume scan
                captureManager.onResume();
                barcodeView.resume();
            }
        });

        // ignore clicks on error
        errorBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {   }
        });
    }

    /**
     * Reacts only to the confirmation screen's result in scan-and-stock mode, and shows a bar only
     * when the "message", "action" and "type" extras are all present; "type" is unboxed from
     * Integer to int.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_DETAIL && scanMode == ScanMode.SCAN_AND_STOCK) {
            if (data == null || data.getExtras() == null) {return;}
            if (data.getExtras().containsKey("message") && data.getExtras().containsKey("action")
            && data.getExtras().containsKey("type")) {
                // Hidden first so any bar from an earlier result is replaced rather than stacked.
                errorBar.setVisibility(View.GONE);
                showErrorMessage( (String) data.getExtras().get("message"), (String) data.getExtras().get("action"), (Integer) data.getExtras().get("type"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
        barcodeView.resume();
        // Re-arms the decode callback whenever the screen returns to the foreground, including
        // after the confirmation screen closes.
        resultHandled = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
        barcodeView.pause();

        // hide error bar while paused
        errorBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the first chance at each key event; the default handling runs only
        // when the view does not consume it.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }



    // DecoratedBarcodeView callbacks - toggle flash button
    @Override
    public void onTorchOn() {
        // Called when the torch switches, whether from the flash button or from onCreate; saving
        // the state means the next launch starts with the same flash setting.
        flashOn = true;
        flashButton.setColorFilter(AppUtils.getColor(activity, R.color.contractor_color_accent));
        settings.setFlashEnabled(activity, true);
    }

    @Override
    public void onTorchOff() {
        // Mirrors onTorchOn, with the gray colour and a false flash setting.
        flashOn = false;
        flashButton.setColorFilter(AppUtils.getColor(activity,  R.color.gray_claims_forms_indicators));
        settings.setFlashEnabled(activity, false);
    }

}
