/*
 * Fetches a parts list or a supersession history for a model number and publishes each outcome on
 * a separate subject rather than returning it. Both requests run on the IO scheduler and deliver
 * on the main scheduler. Successes go to partsSubject or supersedesSubject, while failures are
 * sorted by HttpErrors checks into error, message or parsed-error subjects. Callbacks read the
 * subject fields when they fire, so resetSubjects redirects later events, including those of
 * requests already in flight. registerMpn also starts a supersedes request.
 */
package app.contractor;

import android.content.Context;

import app.contractor.web.HttpErrors;
import app.errors.ApiErrorBody;
import schedulers.IoScheduler;
import app.locator.ServiceLocator;
import logging.Logger;
import schedulers.MainScheduler;
import app.repository.RelayState;
import app.res.StringIds;
import api.ProductApi;
import subjects.Subject;
import subjects.Subject2;

import com.es.CEdev.utils.ContextHelper;
import com.selveno.domain.models.partsList.Parts;
import com.selveno.domain.models.supersedes.Supersedes;

import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

/**
 * Handle parts list request
 */
public class PartsListController {

    /**
     * Used to resolve user-facing error strings from resources.
     */
    private Context context;
    public Logger logger;

    /**
     * API error mapper
     * @param errorBody - raw error body from throwable
     * @return part numbers of the first error detail
     */
    public List<String> extractPartNumbers(ApiErrorBody errorBody) {
        // Only the first detail is read, so errorBody.details must hold at least one entry.
        // Example: a first detail whose items carry part numbers A and B yields [A, B], and later
        // details are ignored.
        List<String> partNumbers = new ArrayList<>();
        for (int x = 0; x < errorBody.details.get(0).items.size(); x++) {
            partNumbers.add(errorBody.details.get(0).items.get(x).partNumber);
        }
        return partNumbers;
    }

    /**
     * Subjects
     */

    public Subject<Object> supersedesSubject;
    public Subject<Object> supersedesErrorSubject;
    public Subject<Object> supersedesMessageSubject;
    public Subject<Object> partsSubject;
    public Subject<Object> partsErrorSubject;
    public Subject<Object> partsHttpErrorSubject;
    public Subject<Object> partsMessageSubject;

    /**
     * Logger is resolved here, so it must be registered in ServiceLocator before construction.
     * ProductApi and RelayState are looked up on each request.
     */
    public PartsListController(Context context) {
        this.context = context;
        new ContextHelper(context);
        this.supersedesSubject = Subject.create();
        this.supersedesErrorSubject = Subject.create();
        this.supersedesMessageSubject = Subject.create();
        this.partsSubject = Subject.create();
        this.partsErrorSubject = Subject.create();

        Subject2.create();
        Subject2.create();

        this.partsHttpErrorSubject = Subject.create();
        this.partsMessageSubject = Subject.create();
        this.logger = ServiceLocator.get(Logger.class);
    }

    /**
     * Request parts list
     * @param modelNumber - model number
     */
    public void requestPartList(String modelNumber) {
        // Null or empty input fails fast with the generic request error and sends no request.
        // Whitespace such as " " is not caught and is sent.
        if (modelNumber == null || modelNumber.equals("")) {
            this.partsErrorSubject.onNext(this.context.getResources().getString(StringIds.parts_request_error));
            return;
        }
        ProductApi api = ServiceLocator.get(ProductApi.class);
        // The region argument is toggleLabel(true), the same call requestSupersedesHistory uses.
        api.getPartsList(modelNumber, ServiceLocator.get(RelayState.class).toggleLabel(true)).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<Parts>() {
                    public void onNext(Parts parts) {
                        PartsListController.this.partsSubject.onNext(parts);
                        PartsListController.this.logger.log("PartsListController", 'v', "onSuccess/requestPartList");
                    }

                    public void onCompleted() {
                        PartsListController.this.logger.log("PartsListController", 'v', "onComplete/requestPartList");
                    }

                    public void onError(Throwable error) {
                        // Checks run in order and the first match wins. isUnprocessable yields the
                        // parsed error body, isUnauthorizedOrForbidden yields the raw exception
                        // message, isNotFound yields parts_not_found, and anything else yields
                        // parts_request_error.
                        if (HttpErrors.isUnprocessable(error)) {
                            PartsListController.this.partsHttpErrorSubject.onNext(HttpErrors.parseApiErrorBody((HttpException) error));
                        } else if (HttpErrors.isUnauthorizedOrForbidden(error)) {
                            PartsListController.this.partsMessageSubject.onNext(error.getMessage());
                        } else if (HttpErrors.isNotFound(error)) {
                            PartsListController.this.partsErrorSubject.onNext(PartsListController.this.context.getResources().getString(StringIds.parts_not_found));
                        } else {
                            PartsListController.this.partsErrorSubject.onNext(PartsListController.this.context.getResources().getString(StringIds.parts_request_error));
                        }
                        // 422 responses are not logged as errors
                        if (!(error instanceof HttpException) || ((HttpException) error).code() != 422)
                            PartsListController.this.logger.logError("PartsListController", 'e', error.getMessage(), true);
                    }
                });
    }

    /**
     * Request parts supersedes history
     * @param modelNumber - model number
     */
    public void requestSupersedesHistory(String modelNumber) {
        ProductApi api = ServiceLocator.get(ProductApi.class);
        // Unlike requestPartList, the model number is not checked before the request.
        api.getSupersedesHistory(modelNumber, ServiceLocator.get(RelayState.class).toggleLabel(true)).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(new Subscriber<Supersedes>() {

            public void onNext( Supersedes supersedes) {
                PartsListController.this.supersedesSubject.onNext(supersedes);
                PartsListController.this.logger.log("PartsListController", 'v', "onSuccess/requestSupersedesHistory");
            }

            public void onCompleted() {
                PartsListController.this.logger.log("PartsListController", 'v', "onComplete/requestSupersedesHistory");
            }

            public void onError(Throwable error) {
                // There are only two outcomes: isUnauthorizedOrForbidden forwards the raw message,
                // and every other failure sends supersedes_request_error. Unlike the parts
                // request, each failure is logged, including code 422.
                if (HttpErrors.isUnauthorizedOrForbidden(error)) {
                    PartsListController.this.supersedesMessageSubject.onNext(error.getMessage());
                } else {
                    PartsListController.this.supersedesErrorSubject.onNext(PartsListController.this.context.getResources().getString(StringIds.supersedes_request_error));
                }
                PartsListController.this.logger.logError("PartsListController", 'e', error.getMessage(), true);
            }
        });
    }

    /**
     * Records, for tracking, the parts criteria key of the product on screen (the key its parts
     * list is looked up by).
     */
    public void registerCriteriaKey(String criteriaKey) {
        // Only writes a log line; no request is made and nothing is stored.
        logger.log("PartsListController", 'v', "registerCriteriaKey(" + criteriaKey + ")");
    }

    /**
     * Registers the MPN of the product on screen: its supersession history is fetched into
     * supersedesSubject, which keeps it for the supersedes page.
     */
    public void registerMpn(String mpn) {
        logger.log("PartsListController", 'v', "registerMpn(" + mpn + ")");
        // Results arrive asynchronously on the supersedes subjects, not as a return value.
        requestSupersedesHistory(mpn);
    }

    /**
     * Reinitialize subjects
     */

    public void resetSubjects() {
        // New subjects replace the old ones. Existing subscribers get no further events, so
        // callers must subscribe to the fields again after this call.
        this.supersedesSubject = Subject.create();
        this.supersedesErrorSubject = Subject.create();
        this.supersedesMessageSubject = Subject.create();

        this.partsSubject = Subject.create();
        this.partsErrorSubject = Subject.create();

        Subject2.create();
        Subject2.create();

        this.partsHttpErrorSubject = Subject.create();
        this.partsMessageSubject = Subject.create();
    }
}
