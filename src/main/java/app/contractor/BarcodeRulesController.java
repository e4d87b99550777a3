/*
 * Holds the barcode rules used to format scanned barcodes. It takes them from the AppPreferences
 * cache or, when nothing is cached, fetches them from BarcodeApi on the RxJava 1 schedulers given
 * to the constructor. Fetch outcomes go out on three subjects: the rules on success, a message on
 * failure, and a message on unauthorized or forbidden responses. Because fetching is asynchronous,
 * barcodeRules stays null until a cached copy is loaded or a fetch delivers valid rules.
 */
package app.contractor;

import android.content.Context;

import preferences.AppPreferences;
import app.contractor.web.BarcodeFormatter;
import app.contractor.web.HttpErrors;

import logging.Logger;

import app.locator.ServiceLocator;

import com.selveno.domain.models.barcodeRules.BarcodeRules;

import api.BarcodeApi;

import java.util.Locale;

import okhttp3.Interceptor;

import rx.Scheduler;
import rx.Subscriber;

import subjects.Subject2;

public class BarcodeRulesController {
    private Context context;

    private AppPreferences barcodeRulesStore;

    public Scheduler subscribeScheduler;
    public Scheduler observeScheduler;

    public Subject2<String> errorSubject;
    public Subject2<String> unauthorizedSubject;
    public Subject2<BarcodeRules> successSubject;

    public Logger logger;
    public Interceptor interceptor;

    /**
     * In-memory rules read by resolveRuleValue, null until loadBarcodeRules finds a cached copy or
     * a fetch succeeds.
     */
    public BarcodeRules barcodeRules;

    public BarcodeRulesController(Context context, Scheduler subscribeScheduler, Scheduler observeScheduler) {
        this.context = context;
        this.barcodeRulesStore = ServiceLocator.get(AppPreferences.class);

        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;

        this.successSubject = Subject2.create();
        this.errorSubject = Subject2.create();
        this.unauthorizedSubject = Subject2.create();

        this.logger = ServiceLocator.get(Logger.class);
        this.interceptor = ServiceLocator.get(Interceptor.class);
    }

    public String resolveRuleValue(String barcode) {
        // DMI barcodes are not run through the rules
        if (barcode.toUpperCase(Locale.ROOT).contains("DMI")) {
            return "dmi";
        }

        try {
            // Any exception from the formatter is printed, and the barcode is returned unchanged.
            return BarcodeFormatter.formatBarcode(barcodeRules, barcode);
        } catch (Exception e) {
            e.printStackTrace();
            return barcode;
        }
    }

    public void clearCachedRules() {
        barcodeRulesStore.clearBarcodeRules(context);
    }

    public void fetchBarcodeRules() {
        BarcodeApi backendService = ServiceLocator.get(BarcodeApi.class);

        backendService.getBarcodeMetadata()
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler)
                .subscribe(new Subscriber<BarcodeRules>() {

                    @Override
                    public void onCompleted() {
                        logger.log("BARCODE_RULES_RESPONSE", 'v', "onComplete");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Unauthorized or forbidden responses go only to unauthorizedSubject and
                        // every other error only to errorSubject, both logged with the flag set.
                        if (HttpErrors.isUnauthorizedOrForbidden(throwable)) {
                            unauthorizedSubject.onNext(throwable.getMessage());
                            logger.logWithFlag("FAILURE_UNAUTHORIZED_BARCODE_RULES_RESPONSE", 'e', throwable.getMessage(), true);
                        } else {
                            errorSubject.onNext(throwable.getMessage());
                            logger.logWithFlag("FAILURE_BARCODE_RULES_RESPONSE", 'e', throwable.getMessage(), true);
                        }
                    }

                    @Override
                    public void onNext(BarcodeRules barcodeRules) {
                        // Rules are accepted only when both rules and formats are present.
                        // Otherwise the cache and the in-memory rules are left as they were.
                        if (barcodeRules.data.rules != null && barcodeRules.data.formats != null) {
                            // The old cache is cleared and successSubject is told before the new
                            // rules are saved and kept in memory. A subscriber that reads
                            // barcodeRules while being told still sees the previous value.
                            clearCachedRules();

                            successSubject.onNext(barcodeRules);
                            barcodeRulesStore.saveBarcodeRules(context, barcodeRules);

                            BarcodeRulesController.this.barcodeRules = barcodeRules;

                            logger.log("SUCCESS_BARCODE_RULES_RESPONSE", 'v', "onNext successful");
                        } else {
                            errorSubject.onNext("Empty data coming from server.");
                            logger.logWithFlag("FAILURE_BARCODE_RULES_RESPONSE", 'e', "Empty data coming from server.", true);
                        }
                    }
                });
    }

    public void loadBarcodeRules() {
        // The store is read twice. When it is empty, the fetch runs asynchronously and this method
        // returns with barcodeRules unchanged.
        if (barcodeRulesStore.getBarcodeRules(context) == null) {
            fetchBarcodeRules();
        } else {
            this.barcodeRules = barcodeRulesStore.getBarcodeRules(context);
        }
    }
}
