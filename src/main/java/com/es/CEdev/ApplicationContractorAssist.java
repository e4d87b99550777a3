/*
 * Runs app startup through an initializer, then follows activity lifecycle callbacks to start a
 * session when the app reaches the foreground and end it when a memory trim arrives while in the
 * background. onCreate must run first: it sets appInitializer, which every later onActivityStarted
 * reads. The last callback name is kept in the static lifecycleState. A start that sees "Stop"
 * refreshes account and cart data. The first start builds the SessionTracker and registers
 * services. onTrimMemory in the "Stop" state sends the session to the background and clears
 * sessionStarted, so the next start brings it to the foreground again.
 */
package com.es.CEdev;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Bundle;

import c.a.a.a.c_2;

import com.selveno.presentation.activity.landingpage.HomePageActivity;
import config.AppConstants;
import analytics.Analytics;
import com.es.CEdev.d.AppInitializer;
import com.es.CEdev.d.DataManager;
import com.es.CEdev.utils.AppServices;
import com.es.CEdev.utils.SessionTracker;

import app.contractor.web.LocationProvider;
import app.locator.ServiceLocator;
import application.BaseApplication;

public class ApplicationContractorAssist extends BaseApplication
      implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

   /**
    * Name of the most recent callback ("Create", "Start", "Resume", "Pause", "Stop" or "Destroy"),
    * empty until the first one; only the "Stop" value is tested.
    */
   public static String lifecycleState = "";
   /**
    * Set true only by a trim that arrives in the "Stop" state; cleared when any activity is
    * created or destroyed.
    */
   public static boolean memoryTrimmed;
   private SessionTracker sessionTracker;
   /**
    * Keeps onForeground to one call per foreground period; only onTrimMemory clears it.
    */
   private boolean sessionStarted = false;
   /**
    * Set only once analytics is non-null and started, so a null result is retried on the next
    * home-page resume.
    */
   boolean homeCallbackDone = false;
   private AppInitializer appInitializer;

   @Override
   protected void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      android.support.c.a_2.a(this);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      c_2.a(this, new com.b.a.a_2());
      registerActivityLifecycleCallbacks(this);
      appInitializer = AppServices.getInstance().getAppInitializer(getApplicationContext());
      appInitializer.initialize();
      appInitializer.setConfiguration(AppConstants.getConfiguration(getApplicationContext()));

      // A disabled initializer skips these steps, and onActivityStarted then never starts a
      // session either.
      if (!appInitializer.isDisabled()) {
         appInitializer.loadSettings();
         appInitializer.loadResources();
         appInitializer.startServices();
         appInitializer.registerCallbacks((ComponentCallbacks2) this);
         appInitializer.finishSetup();
      }
   }

   @Override
   public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      memoryTrimmed = false;
      lifecycleState = "Create";
      // The location provider works through the activity being created (permissions, settings).
      ServiceLocator.get(LocationProvider.class).attach(activity);
   }

   @Override
   public void onActivityStarted(Activity activity) {
      // "Stop" here means no activity was created since the last stop, because a plain switch
      // creates and starts the new activity before the old one stops; the app is returning from
      // the background.
      if (lifecycleState.equals("Stop")) {
         if (activity instanceof HomePageActivity) {
            AppServices.getInstance().getAccountManager(this.getBaseContext()).refresh();
         }

         AppServices.getInstance().getCartManager(this.getApplicationContext()).reload();
      }

      lifecycleState = "Start";
      if (!sessionStarted && !appInitializer.isDisabled()) {
         // The tracker and service registrations are built once, from the first activity started;
         // later foreground entries reuse them.
         if (sessionTracker == null) {
            sessionTracker = new SessionTracker(activity);
            AppServices.getInstance().register(sessionTracker);
            AppServices.getInstance().register(new AppInitializer(this.getBaseContext()));
            AppServices.getInstance().register(new DataManager(this.getBaseContext()));
            AppServices.getInstance().getUserPreferences(this.getBaseContext()).setActivity(activity);
            sessionTracker.init();
         }

         sessionTracker.inForeground = true;
         sessionTracker.onForeground();
         sessionStarted = true;
      }
   }

   @Override
   public void onActivityResumed(Activity activity) {
      this.currentActivity = activity;
      if (activity instanceof HomePageActivity && !homeCallbackDone) {
         Analytics el = AppServices.getInstance().getAnalytics(activity);
         if (el != null) {
            el.start();
            homeCallbackDone = true;
         }
      }

      lifecycleState = "Resume";
   }

   @Override
   public void onActivityPaused(Activity activity) {
      lifecycleState = "Pause";
   }

   @Override
   public void onActivityStopped(Activity activity) {
      lifecycleState = "Stop";
   }

   @Override
   public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
   }

   @Override
   public void onActivityDestroyed(Activity activity) {
      memoryTrimmed = false;
      lifecycleState = "Destroy";
   }

   @Override
   public void handleEvent(String s) {
   }

   @Override
   public void onTrimMemory(int level) {
      // The trim level is not checked; any trim while the last callback was Stop ends the session.
      if (lifecycleState.equals("Stop")) {
         memoryTrimmed = true;
         if (sessionTracker != null) {
            sessionTracker.onBackground();
         }
         sessionStarted = false;
      }

      super.onTrimMemory(level);
   }
}
