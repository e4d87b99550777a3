/*
 * Requests a page layout for a named view and publishes the outcome through two subjects instead
 * of returning it. requestGenericPageLayout builds the query with buildRequestParams, calls
 * ModuleApi on subscribeScheduler and delivers on observeScheduler. A successful response goes to
 * layoutSubject. Any failure is logged and replaced by a locally built layout sent to
 * fallbackSubject, chosen between createFallbackLayout and createHomeFallbackLayout by
 * connectivity and view name. Collaborators are resolved through ServiceLocator, so each one must
 * be registered before the constructor or method that looks it up runs.
 */
package app.contractor;

import android.content.Context;

import app.config.AppInfoProvider;
import preferences.AppPreferences;
import app.locator.ServiceLocator;
import logging.Logger;
import network.ConnectivityService;
import app.repository.PageController;
import app.repository.RelayState;
import app.repository.SessionPreferences;
import api.ModuleApi;
import app.settings.AppSettings;
import subjects.Subject2;

import com.selveno.domain.models.bannerModels.BannerData;
import com.selveno.domain.models.bannerModels.BannerModel;
import com.selveno.domain.models.genericLayout.GenericLayoutData;
import com.selveno.domain.models.genericLayout.SuccessGenericLayout;
import com.selveno.domain.models.userInfo.CustomerInfoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;

import rx.Scheduler;
import rx.Subscriber;

/**
 * Request generic page layout
 */
public class GenericPageController implements PageController {
    /**
     * Tag passed to the logger by the request callbacks.
     */
    private static String TAG = "GenericPageController";

    private Context context;
    private AppInfoProvider appInfo;
    /**
     * Both schedulers are applied to the layout request: the API call subscribes on the first and
     * results are delivered on the second.
     */
    public Scheduler subscribeScheduler, observeScheduler;
    /**
     * Receives each successful API layout. The callback reads this field when the response
     * arrives, so replacing it redirects results still pending.
     */
    public Subject2<SuccessGenericLayout> layoutSubject;
    /**
     * This class emits only SuccessGenericLayout values here, although the subject is typed
     * Object.
     */
    public Subject2<Object> fallbackSubject;
    public Interceptor interceptor;
    public Logger logger;

    /**
     * Interceptor and Logger are looked up once here, so both must be registered in ServiceLocator
     * before construction. RelayState, AppPreferences, ModuleApi and ConnectivityService are
     * looked up on each call instead.
     */
    public GenericPageController(Context context, Scheduler subscribeScheduler, Scheduler observeScheduler, AppInfoProvider appInfoProvider) {
        this.context = context;
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;
        this.appInfo = appInfoProvider;
        this.layoutSubject = Subject2.create();
        this.fallbackSubject = Subject2.create();

        Subject2.create();

        Subject2.create();

        Subject2.create();

        Subject2.create();

        this.interceptor = ServiceLocator.get(Interceptor.class);
        this.logger = ServiceLocator.get(Logger.class);
    }

    /**
     * Create Home Page Fall back layout
     * @return SuccessGenericLayout - fallback layout
     */
   public SuccessGenericLayout createHomeFallbackLayout() {
        //tools
        GenericLayoutData tools = new GenericLayoutData();
        tools.setType("tools");

        //nearest branch
        GenericLayoutData nearestBranch = new GenericLayoutData();
        nearestBranch.setType("nearest_branch");

        //homefeedback
        GenericLayoutData homeFeeddback = new GenericLayoutData();
        homeFeeddback.setType("home_feedback");

        //homefaq
        GenericLayoutData homeFAQ = new GenericLayoutData();
        homeFAQ.setType("home_faq");

        // List order is the section order of the resulting layout: tools, nearest_branch,
        // home_feedback, home_faq. Each section carries only its type, and a new model is built on
        // each call.
        List<GenericLayoutData> genericLayoutDataList = new ArrayList<>();
        genericLayoutDataList.add(tools);
        genericLayoutDataList.add(nearestBranch);
        genericLayoutDataList.add(homeFeeddback);
        genericLayoutDataList.add(homeFAQ);


        SuccessGenericLayout model = new SuccessGenericLayout();
        model.setLayouts(genericLayoutDataList);
        return model;
    }

    /**
     * Create fallback banner with "-1" as image and uri
     * @return BannerModel
     */
    public BannerModel createFallbackBanner(){
        // Builds a new single-entry banner list on each call; createFallbackLayout attaches this
        // list to its banner section.
        BannerData data = new BannerData();
        data.setImage("-1");
        data.uri = "-1";

        List<BannerData> bannerList = new ArrayList<>();
        bannerList.add(data);

        BannerModel model = new BannerModel();
        model.setBanners(bannerList);
        return  model;
    }

    /**
     * Create Fallback layout of generic request for other page
     * @return SuccessGenericLayout - fallback layout
     */
    public SuccessGenericLayout createFallbackLayout() {
        //default layout
        //banner
        GenericLayoutData banner = new GenericLayoutData();
        banner.setType("banner");
        // This is the only fallback section with content beyond its type; tools and
        // retryConnection set nothing else.
        banner.banners = createFallbackBanner().getBanners();
        //retryconnection
        GenericLayoutData retryConnection = new GenericLayoutData();
        retryConnection.setType("retryConnection");

        //tools
        GenericLayoutData tools = new GenericLayoutData();
        tools.setType("tools");

        List<GenericLayoutData> genericLayoutDataList = new ArrayList<>();
        // The order of adding differs from the order of creation, so the layout reads banner,
        // tools, retryConnection.
        genericLayoutDataList.add(banner);
        genericLayoutDataList.add(tools);
        genericLayoutDataList.add(retryConnection);

        SuccessGenericLayout model = new SuccessGenericLayout();
        model.setLayouts(genericLayoutDataList);
        return model;
    }

    /**
     * Builds the query map for the layout request. Each call sends view_name, region_code,
     * app_version, device_os and branch_id. The two account flags and preview_date are added only
     * when their source values exist.
     */
    public HashMap<String, Object> buildRequestParams(String viewName) {
        HashMap<String, Object> params = new HashMap<>();
        SessionPreferences sessionPreferences = ServiceLocator.get(RelayState.class);
        String regionCode = sessionPreferences.toggleLabel(false);
        String fallBackRegionCode = sessionPreferences.toggleLabel(true);
        // Region fallback: toggleLabel(false) is preferred, then toggleLabel(true), then "-1".
        // Example: null and "R7" give "R7"; null and null give "-1".
        if (!(regionCode != null))
            regionCode = (fallBackRegionCode != null) ? fallBackRegionCode : "-1";

        String currentVersion = this.appInfo.getVersion(this.context);

        // The literal build suffix is stripped, so a version of 4.2.0 followed by that suffix is
        // sent as 4.2.0. Versions without it pass unchanged.
        currentVersion = currentVersion.replace(".JENKINS_BUILD", "");
        params.put("view_name", viewName);
        params.put("region_code", regionCode);
        params.put("app_version", currentVersion);
        params.put("device_os", "android");

        // Account flags are sent only when customer info exists and the flag itself is non-null. A
        // missing flag is omitted rather than sent as false.
        CustomerInfoData customerInfo = sessionPreferences.getCustomerInfo();

        if (customerInfo != null) {
            if (customerInfo.hasEcommerceAccount != null)
                params.put("has_ecommerce_account", Boolean.valueOf(customerInfo.hasEcommerceAccount));
            if (customerInfo.hasBranchEmail != null) {
                params.put("has_branch_email", Boolean.valueOf(customerInfo.hasBranchEmail));
            }
        }

        // Passing Preview date in GENERIC PAGE API
        AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);
        // The preview date is cached in the static AppSettings.lastErrorMessage. It is read from
        // preferences only while that field is empty. Once the field is non-empty, its value is
        // sent on each later call without checking isPassPreviewDate again.
        if (appPreferences.isPassPreviewDate(this.context) && AppSettings.lastErrorMessage.equalsIgnoreCase("")) {
            AppSettings.lastErrorMessage = appPreferences.getShowPreviewDate(this.context);
        }

        if (!AppSettings.lastErrorMessage.equalsIgnoreCase("")) {
            params.put("preview_date", AppSettings.lastErrorMessage);
        }

        // The branch id is taken from AppPreferences on each call, unconditionally.
        params.put("branch_id", ServiceLocator.get(AppPreferences.class).getMyBranchId(this.context));

        return params;
    }

    /**
     * Request Generic Page Layout from API Usage
     *
     * @param viewName - page name
     */
    public void requestGenericPageLayout(final String viewName) {
        ModuleApi api = ServiceLocator.get(ModuleApi.class);
        // Nothing is returned and the subscription is not kept, so results reach callers only
        // through layoutSubject or fallbackSubject.
        api.getModules(buildRequestParams(viewName)).subscribeOn(this.subscribeScheduler).observeOn(this.observeScheduler).subscribe(new Subscriber<SuccessGenericLayout>() {

                public void onNext(SuccessGenericLayout successGenericLayout) {
                    GenericPageController.this.logger.log(TAG, 'v', "onSuccess/requestGenericPageLayout");
                    GenericPageController.this.layoutSubject.onNext(successGenericLayout);
                }

                public void onCompleted() {
                    GenericPageController.this.logger.log(TAG, 'v', "onComplete/requestGenericPageLayout");
                }

                // When the device is offline, every view gets the generic fallback layout. When it
                // is online, only "home" (case-insensitive) gets the home fallback. Other views
                // then get the generic fallback layout.
                public void onError(Throwable error) {
                    // The error is logged before any fallback is chosen, and the request is not
                    // retried here.
                    GenericPageController.this.logger.logError(GenericPageController.TAG, 'e', error.getMessage(), true);
                        ConnectivityService service = ServiceLocator.get(ConnectivityService.class);
                        // Connectivity is checked when the error arrives, not when the request was
                        // sent.
                        if (!service.isConnected(GenericPageController.this.context))
                            GenericPageController.this.fallbackSubject.onNext(GenericPageController.this.createFallbackLayout());
                        else if (viewName.equalsIgnoreCase("home")) {
                            GenericPageController.this.fallbackSubject.onNext(GenericPageController.this.createHomeFallbackLayout());
                        } else {
                            GenericPageController.this.fallbackSubject.onNext(GenericPageController.this.createFallbackLayout());
                        }
                }
                });
    }
}
