package com.es.CEdev.utils;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.es.CEdev.coreFragments.ContractorAssistDebugFragment;
import com.es.CEdev.coreFragments.componentFragments.DatePickerFragment;

import java.util.Calendar;

import api.ValidationListener;
import app.contractor.web.Utility;
import app.locator.ServiceLocator;
import app.settings.AppSettings;
import preferences.AppPreferences;
import res.ViewIds;
import rx.Subscription;
import subjects.Subject2;

/**
 * Screen of the debug panel, opened from the drawer's debug item. It shows
 * ContractorAssistDebugFragment full screen; the fragment reports itself resumed (onFailure) and
 * paused (onSuccess). A tap on the preview date opens DatePickerFragment: the chosen day becomes
 * the preview date the landing pages send (AppSettings.lastErrorMessage, saved as the shown
 * preview date); the picker's Clear removes it.
 */
public class ContractorAssistDebugPanel extends AppCompatActivity implements ValidationListener {

    private static final String FRAGMENT_TAG = "ContractorAssistDebugFragment";

    private ContractorAssistDebugFragment debugFragment;
    private Subscription dateTapSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(container.getId(), new ContractorAssistDebugFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onFailure(String tag) {
        debugFragment = (ContractorAssistDebugFragment) getSupportFragmentManager().findFragmentByTag(tag);
        dateTapSubscription = debugFragment.dateSubject.subscribe(this::showDatePicker);
    }

    @Override
    public void onSuccess(String tag) {
        if (dateTapSubscription != null) {
            dateTapSubscription.unsubscribe();
        }
    }

    private void showDatePicker(Calendar shown) {
        DatePickerFragment picker = new DatePickerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("clearPreviewDate", ViewIds.date_label);
        picker.setArguments(arguments);
        picker.dateSubject = Subject2.create();
        picker.dateSubject.subscribe(this::savePreviewDate);
        picker.show(getSupportFragmentManager(), "DatePickerFragment");
    }

    private void savePreviewDate(Calendar date) {
        String apiDate = Utility.formatApiCalendar(this, date);
        AppSettings.lastErrorMessage = apiDate;
        AppPreferences preferences = ServiceLocator.get(AppPreferences.class);
        preferences.setShowPreviewDate(this, apiDate);
        preferences.setPassPreviewDate(this, true);
        debugFragment.selectedDate = date;
        debugFragment.dateLabel.setText(Utility.formatApiDate(this, apiDate));
    }
}
