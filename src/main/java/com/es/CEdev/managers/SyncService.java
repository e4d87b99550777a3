package com.es.CEdev.managers;

import android.content.Context;

import app.contractor.ContractorAssistController;
import app.locator.ServiceLocator;
import com.es.CEdev.controllers.BranchController;
import com.es.CEdev.d.DataManager;
import com.es.CEdev.utils.AppServices;

/**
 * Brings the user's cached data up to date after onboarding or an upgrade: the customer account
 * and the preferred branch's details are fetched again, and the user's app settings are sent.
 */
public class SyncService {

    private final Context context;
    private boolean running;

    public SyncService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Starts a sync. The fetches run in the background; a sync already running is not started
     * twice.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        try {
            DataManager account = AppServices.getInstance().getAccountManager(context);
            account.refresh();
            BranchController branches = AppServices.getInstance().getBranchController(context);
            branches.refreshSelectedBranch();
            // The user's app settings go to the back end; UserSession reports the outcome.
            ServiceLocator.get(ContractorAssistController.class).updateDeviceInfoInBackground(null);
        } finally {
            running = false;
        }
    }
}
