/*
 * An abstract AppCompat activity base that installs a crash handler, resolves the toolbar view and
 * offers helpers for the home button, title and toolbar styling. showTitle and hideTitle switch
 * between a text title and a logo, then restyle the toolbar by market. For CE or HM brand builds,
 * the market code comes from the stored account region, falling back to branch information, and
 * applyMarketStyle picks the brand or alternate colour and logo. Subclasses supply getToolbarId.
 */
package app.drawer;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import logging.CrashHandler;

import app.locator.ServiceLocator;

import com.selveno.domain.models.branchInformation.DataBranchInformation;
import com.selveno.domain.models.userInfo.AccountRegion;

import preferences.AppPreferences;
import app.contractor.web.FontLoader;
import app.contractor.web.Utility;

import app.deeplink.BrandCode;

import config.AppConstants;

import res.ColorIds;
import res.DrawableIds;
import res.MenuRes;
import res.StringIds;
import res.ViewIds;

import app.contractor.BranchRepository;

abstract public class BaseToolbarActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private Context appContext;

    /**
     * Either view may be absent from the layout; a missing one is skipped.
     */
    private void applyToolbarStyle(@ColorRes int toolbarBackgroundColor, @DrawableRes int toolbarLogoResId) {
        ImageView logoImageView = findViewById(ViewIds.toolbarLogo);
        if (logoImageView != null) {
            logoImageView.setImageResource(toolbarLogoResId);
        }

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(toolbarBackgroundColor));
        }
    }

    /**
     * A null or empty region leaves the toolbar unchanged but still returns a colour id. A region
     * equal to "NAT" in any case gets the brand style; any other region's style depends on whether
     * BrandCode.CE's string form equals "CE". The returned id depends only on that comparison, not
     * on region.
     */
    private Integer applyMarketStyle(String region) {
        if (region != null && !region.isEmpty()) {
            if (region.equalsIgnoreCase("NAT")) {
                applyToolbarStyle(ColorIds.toolbarBrand, DrawableIds.logoBrand);
            } else if ("CE".equals(BrandCode.CE.toString())) {
                applyToolbarStyle(ColorIds.toolbarBrand, DrawableIds.logoBrand);
            } else {
                applyToolbarStyle(ColorIds.toolbarAlternate, DrawableIds.logoAlternate);
            }
        }
        if ("CE".equals(BrandCode.CE.toString()))
            return ColorIds.toolbarBrand;
        else
            return ColorIds.toolbarAlternate;
    }

    /**
     * Returns null without styling for brands other than CE or HM. The account region's marketCode
     * takes priority over the branch's. For example, with no stored region and a branch marketCode
     * of "nat", the brand style is applied; if both codes are empty, marketName stays null and
     * only a colour id is returned.
     */
    protected Integer resolveMarketColor() {
        if (AppConstants.brand.equalsIgnoreCase(BrandCode.CE.toString()) || AppConstants.brand.equalsIgnoreCase(BrandCode.HM.toString())) {
            AppPreferences regionStorage = ServiceLocator.get(AppPreferences.class);
            AccountRegion region = regionStorage.getAccountRegion(appContext);
            String marketName = null;

            BranchRepository branchRepository = ServiceLocator.get(BranchRepository.class);
            DataBranchInformation branchInformation = branchRepository.getBranchInformation();

            if (region != null && region.marketCode != null && !region.marketCode.isEmpty()) {
                marketName = region.marketCode;
            } else if (branchInformation != null && branchInformation.marketCode != null && !branchInformation.marketCode.isEmpty()) {
                marketName = branchInformation.marketCode;
            }
            return applyMarketStyle(marketName);
        } else {
            return null;
        }

    }

    /**
     * Null until onCreate has run.
     */
    public Toolbar getToolbar() {
        return this.toolbar;
    }
    
    /**
     * Toolbar ID is defined in extensions to this Activity
     *
     * @return toolbar id from R.id
     */
    abstract protected int getToolbarId();

    
    /**
     * Assumes an action bar exists; getSupportActionBar returning null here throws, whereas
     * setHomeDescription checks for it.
     */
    protected void hideHomeButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    protected void setHomeDescription(@NonNull String description) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(description);
        }
    }

    /**
     * The title view must exist in the layout, while the logo is optional. The content description
     * is a fixed string, not the title text.
     */
    protected void showTitle(String title) {
        TextView titleTextView = findViewById(ViewIds.toolbarTitle);
        ImageView logoImageView = findViewById(ViewIds.toolbarLogo);
        titleTextView.setTypeface(FontLoader.getRegularFont(this));
        titleTextView.setTypeface(FontLoader.getRegularFont(this));
        titleTextView.setText(title);
        titleTextView.setContentDescription(getString(StringIds.toolbarTitleDescription));
        titleTextView.setVisibility(View.VISIBLE);
        if (logoImageView != null) {
            logoImageView.setVisibility(View.GONE);
        }
        resolveMarketColor();
    }

    /**
     * Both views are optional here; the title text is cleared as well as hidden.
     */
    protected void hideTitle() {
        final TextView titleTextView = findViewById(ViewIds.toolbarTitle);
        final ImageView logoImageView = findViewById(ViewIds.toolbarLogo);

        if (titleTextView != null) {
            titleTextView.setText("");
            titleTextView.setVisibility(View.GONE);
        }
        if (logoImageView != null) {
            logoImageView.setVisibility(View.VISIBLE);
        }
        resolveMarketColor();
    }
    

    /**
     * Sets display options of action bar to show home as up.
     */
    protected void showHomeAsUp() {
        // Utility.selectByApiLevel chooses between the two arrow drawables before the home
        // indicator is set.
        int drawableId = Utility.selectByApiLevel(DrawableIds.homeUpArrow, DrawableIds.homeUpArrowCompat);
        getSupportActionBar().setHomeAsUpIndicator(drawableId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The previous default handler is passed to CrashHandler. A handler that is already a
        // CrashHandler is left in place, so repeated creation adds no layers.
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // instanceof is false for null, so a missing default handler is still wrapped.
        if (!(currentHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(currentHandler, getApplicationContext()));
        }

        appContext = getApplicationContext();

        // Subclasses may supply their own toolbar view ID; otherwise the default toolbar is used.
        if (getToolbarId() > 1) {
            toolbar = findViewById(getToolbarId());
        } else {
            toolbar = findViewById(ViewIds.toolbar);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared menu and hides only the search item; every other item keeps the
        // visibility set in the menu resource.
        getMenuInflater().inflate(MenuRes.mainMenu, menu);

        MenuItem v = menu.findItem(ViewIds.actionSearch);
        v.setVisible(false);

        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    
}
