/*
 * Fills an already-inflated warranty detail screen from one WarrantyResponse: owner and product
 * info, status and alert banners, a claims card, a details block, coverage tables grouped by owner
 * type, service bulletins, and entry rows for service contracts and service history. The caller
 * builds an instance and then calls the public bind methods on the screen's root view; each method
 * finds its own child views by id, so the layout must contain them. bindSections and bindBulletins
 * store the section content layouts in fields that the collapse listeners later read, so those
 * listeners only work after the matching bind call. A collapse saves the section's current height
 * in a per-section field and animates to 1px, and the next click animates back to that saved
 * height. The history and contracts entries push event maps through the emitter, while the claims
 * button and settings link start the claims screen with an Intent.
 */
package app.contractor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.locator.ServiceLocator;

import com.selveno.domain.models.claims.WarrantyData;

import com.es.CEdev.utils.DateUtils;

import logging.Logger;

import app.contractor.web.FontLoader;
import preferences.AppPreferences;
import app.contractor.web.Utility;

import java.text.ParseException;
import java.util.Map;

import ui.AppNavigator;
import alerts.MessageAlert;
import app.deeplink.BrandCode;
import config.AppConstants;

import resources.ColorIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import warranty.model.CoverageDetail;
import warranty.model.CoverageInfo;
import warranty.model.ServiceBulletin;
import warranty.model.WarrantyData2;
import warranty.model.WarrantyResponse;

import xn.b_2;

/**
 * Holds per-screen state (section layouts and saved heights), so one instance serves one bound
 * screen; nothing here is reset between bind calls.
 */
public class WarrantyDetailView {

    /**
     * Class.toString yields "class " followed by the full class name; within this class it is used
     * only as the log tag for bulletin date failures.
     */
    public static final String TAG = WarrantyDetailView.class.toString();

    /**
     * Called only from bindAddressSection, and only when at least one detail row stayed visible,
     * so an empty details block keeps its header and divider as the layout sets them.
     */
    private void showHeader(View view) {
        view.findViewById(ViewIds.detailsHeaderContainer).setVisibility(View.VISIBLE);
        view.findViewById(ViewIds.detailsHeaderDivider).setVisibility(View.VISIBLE);
    }

    /**
     * Every bind method and listener reads warranty.data directly, so the response and its data
     * must be non-null before any of them runs.
     */
    public WarrantyResponse warranty;
    private Context context;

    /**
     * Receives the event maps built by the history and contracts click listeners through onNext;
     * nothing else in this class uses it.
     */
    public b_2<Object> emitter;
    /**
     * Read only by bindStatusBanner: an empty string selects the no-filter banner text, any other
     * value selects an owner-based text. It is dereferenced without a null check.
     */
    private String bulletinFilter;
    /**
     * These content layouts are null until bindSections or bindBulletins assigns them, and the
     * toggle listeners dereference them on click.
     */
    private LinearLayout originalSection;
    private LinearLayout subsequentSection;
    private LinearLayout detailsSection;
    private LinearLayout allSection;
    private LinearLayout bulletinSection;

    /**
     * Saved expanded heights, captured only when a section is collapsed; they stay 0 until the
     * first collapse of that section.
     */
    private int originalSectionHeight = 0;
    private int subsequentSectionHeight = 0;
    private int allSectionHeight = 0;
    private int detailsSectionHeight = 0;
    private int bulletinSectionHeight = 0;

    /**
     * Decides whether the claims card, claims button and claims settings link are shown.
     */
    private ClaimRepository policy;

    /**
     * Sent only with the service-history event; the service-contracts event does not include it.
     */
    private String manufacturerKey;

    /**
     * ClaimRepository is resolved here from ServiceLocator, so it must be registered before the
     * view is constructed; the other arguments are only stored.
     */
    public WarrantyDetailView(Context context, WarrantyResponse warranty, b_2<Object> emitters, String bulletinFilter, String manufacturerKey) {
        this.context = context;
        this.warranty = warranty;
        this.emitter = emitters;
        this.bulletinFilter = bulletinFilter;
        this.manufacturerKey = manufacturerKey;
        policy = ServiceLocator.get(ClaimRepository.class);
    }

    /**
     * Binds each non-empty bulletin field into its label/value pair in the row and reports whether
     * any field was bound. Fields that are null or empty leave their label and value as the row
     * layout defines them. Example: a bulletin with only a number and a description binds two rows
     * and returns true; a bulletin with every field empty returns false.
     */
    private boolean bindBulletin(View view, ServiceBulletin bulletin) {
        boolean didShowDetails = false;

        if (bulletin.bulletinNumber != null && !bulletin.bulletinNumber.isEmpty()) {
            bindRow(view, ViewIds.bulletinNumberLabel, ViewIds.bulletinNumberValue, bulletin.bulletinNumber);
            didShowDetails = true;
        }

        if (bulletin.expirationDate != null && !bulletin.expirationDate.isEmpty()) {
            bindExpiration(view, bulletin);
            didShowDetails = true;
        }

        if (bulletin.bulletinDescription != null && !bulletin.bulletinDescription.isEmpty()) {
            bindRow(view, ViewIds.bulletinDescriptionLabel, ViewIds.bulletinDescriptionValue, bulletin.bulletinDescription);
            didShowDetails = true;
        }

        if (bulletin.bulletinDetails != null && !bulletin.bulletinDetails.isEmpty()) {
            bindRow(view, ViewIds.bulletinDetailsLabel, ViewIds.bulletinDetailsValue, bulletin.bulletinDetails);
            didShowDetails = true;
        }

        return didShowDetails;
    }


    /**
     * The label is made visible before parsing, so if the date cannot be parsed the label still
     * shows while the value keeps its layout text and the failure is only logged.
     */
    private void bindExpiration(View view, ServiceBulletin bulletin) {
        TextView labelView = view.findViewById(ViewIds.bulletinExpirationLabel);
        labelView.setVisibility(View.VISIBLE);
        labelView.setTypeface(FontLoader.getRegularFont(context));

        TextView valueView = view.findViewById(ViewIds.bulletinExpirationValue);
        valueView.setTypeface(FontLoader.getRegularFont(context));

        try {
            valueView.setText(DateUtils.formatDate(bulletin.expirationDate));
        } catch (ParseException e) {
            ServiceLocator.get(Logger.class)
                    .e(TAG, 'e', "Unable to convert expirationDate for service bulletin.");
        }
    }

    /**
     * Only the label's visibility is changed here; the value view must already be visible in the
     * row layout for the text to appear.
     */
    private void bindRow(View view, @IdRes int labelId, @IdRes int valueId, String value) {
        TextView labelView = view.findViewById(labelId);
        labelView.setVisibility(View.VISIBLE);
        labelView.setTypeface(FontLoader.getRegularFont(context));

        TextView valueView = view.findViewById(valueId);
        valueView.setTypeface(FontLoader.getRegularFont(context));
        valueView.setText(value);
    }

    /**
     * Shows the banner with the given colors and opacity. The close button hides the banner and,
     * when linkedView is non-null, that view too, so a banner and its divider disappear together.
     * The parameters are final because the anonymous click listener captures them.
     */
    private void setupBanner(final LinearLayout banner, final View linkedView, final String text, final int backgroundColor, int textColor, float alpha) {
        banner.setVisibility(View.VISIBLE);
        banner.setBackgroundColor(backgroundColor);
        banner.setAlpha(alpha);

        TextView messageTextView = banner.findViewById(ViewIds.bannerMessage);
        messageTextView.setTextColor(textColor);
        messageTextView.setGravity(Gravity.START);
        messageTextView.setText(text);

        ImageButton closeBannerButton = banner.findViewById(ViewIds.bannerCloseButton);
        // The close icon and the info icon are tinted with the text color so they match the
        // message on the banner background.
        closeBannerButton.setColorFilter(textColor);
        closeBannerButton.setImageResource(DrawableIds.closeIcon);
        closeBannerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        banner.setVisibility(View.GONE);
                        if (linkedView != null) {
                            linkedView.setVisibility(View.GONE);
                        }
                    }
                }
        );

        ImageView infoIcon = banner.findViewById(ViewIds.bannerIcon);
        infoIcon.setImageResource(DrawableIds.infoIcon);
        infoIcon.setColorFilter(textColor);
    }

    /**
     * Status banners have no divider linked to them, so closing one hides only the banner itself.
     */
    private void showBanner(LinearLayout banner, final String text, int backgroundColor, int textColor, float alpha) {
        setupBanner(banner, null, text, backgroundColor, textColor, alpha);
    }

    /**
     * Chooses the status banner text: an empty bulletin filter gives the no-filter message at full
     * opacity, otherwise the message depends on whether the owner is the current user and is drawn
     * at 0.54 opacity. Then it decides separately whether to show the alert banner stored in
     * preferences.
     */
    private void bindStatusBanner(View view) {
        if (bulletinFilter.isEmpty()) {
            showBanner(view.findViewById(ViewIds.statusBanner), context.getResources().getString(StringIds.statusBannerNoFilter) , Utility.getColorCompat(context, ColorIds.bannerBackground), Utility.getColorCompat(context, ColorIds.surface), 1.0F);
        } else {
            // currentUser is a Boolean object, so the null check comes before unboxing; a null
            // value falls into the other-user message.
            if (warranty.data.owner.currentUser != null && warranty.data.owner.currentUser) {
                showBanner(view.findViewById(ViewIds.statusBanner), context.getResources().getString(StringIds.statusBannerCurrentUser), Utility.getColorCompat(context, ColorIds.bannerBackground), Utility.getColorCompat(context, ColorIds.surface), 0.54F);
            } else {
                showBanner(view.findViewById(ViewIds.statusBanner), context.getResources().getString(StringIds.statusBannerOtherUser), Utility.getColorCompat(context, ColorIds.bannerBackground), Utility.getColorCompat(context, ColorIds.surface), 0.54F);
            }
        }

        AppPreferences preferences = ServiceLocator.get(AppPreferences.class);
        // A null alert, or one missing its text, type or account list, fails the condition below
        // and hides the alert banner.
        MessageAlert messageAlert = preferences.getMessageAlert(context);

        // The entitlement alert is shown only to listed accounts of the CE brand.
        if (messageAlert != null && messageAlert.messageText != null && messageAlert.type != null && messageAlert.accountNumbers != null
                && messageAlert.type.equalsIgnoreCase("entitlement_results") && messageAlert.accountNumbers.contains(ServiceLocator
                .get(GetAccountNumberListUseCase.class).getAccountNumber()) && AppConstants.brandCode
                .equalsIgnoreCase(BrandCode.CE.toString())) {
            // The divider is passed as the linked view so the close button hides it with the
            // banner; setupBanner does not make the divider visible, which is why the next line
            // does.
            setupBanner(view.findViewById(ViewIds.alertBanner), view.findViewById(ViewIds.alertBannerDivider), messageAlert.messageText, Utility.getColorCompat(context, ColorIds.alertBackground), Utility.getColorCompat(context, ColorIds.alertText), 1.0F);
            view.findViewById(ViewIds.alertBannerDivider).setVisibility(View.VISIBLE);
        } else {
            // Both views are hidden explicitly so the alert area collapses whenever the
            // entitlement conditions are not met.
            view.findViewById(ViewIds.alertBanner).setVisibility(View.GONE);
            view.findViewById(ViewIds.alertBannerDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one three-column coverage row, styles all cells with full opacity, fills them from
     * the coverage object and appends the row to wrapper. A CoverageDetail supplies its
     * description, a CoverageTerm supplies its coverage type, and any other non-null type leaves
     * the cells empty but still adds the row.
     */
    private void addRow(LinearLayout wrapper, LayoutInflater inflater, Object coverage, int backgroundColor) {
        // Inflated with no parent and attachToRoot false; the row is attached explicitly by
        // addView at the end of this method.
        View row = inflater.inflate(LayoutIds.coverageRow, null, false);
        row.setBackgroundColor(backgroundColor);

        TextView descriptionView = row.findViewById(ViewIds.coverageDescription);
        descriptionView.setTypeface(FontLoader.getRegularFont(context));
        descriptionView.setTextColor(Utility.getColorCompat(context, ColorIds.rowText));
        descriptionView.setAlpha(1.0F);

        TextView coverageLengthView = row.findViewById(ViewIds.coverageLength);
        coverageLengthView.setTypeface(FontLoader.getRegularFont(context));
        coverageLengthView.setTextColor(Utility.getColorCompat(context, ColorIds.rowText));
        coverageLengthView.setAlpha(1.0F);

        TextView endDateView = row.findViewById(ViewIds.coverageEndDate);
        endDateView.setTypeface(FontLoader.getRegularFont(context));
        endDateView.setTextColor(Utility.getColorCompat(context, ColorIds.rowText));
        endDateView.setAlpha(1.0F);

        // A null coverage renders the column header row.
        if (coverage == null) {
            descriptionView.setText(context.getResources().getString(StringIds.coverageDescriptionHeader));
            // Header cells are dimmed to 0.54 opacity so they read as column titles against the
            // full-opacity data rows below.
            descriptionView.setAlpha(0.54F);
            coverageLengthView.setText(context.getResources().getString(StringIds.coverageLengthHeader));
            coverageLengthView.setAlpha(0.54F);
            endDateView.setText(context.getResources().getString(StringIds.coverageEndDateHeader));
            endDateView.setAlpha(0.54F);
        } else if (coverage instanceof CoverageDetail) {
            CoverageDetail detail = (CoverageDetail) coverage;
            descriptionView.setText(detail.coverageDescription);
            coverageLengthView.setText(detail.coverageLength);
            // A null end date leaves the end-date cell empty, and a date that fails to parse also
            // leaves it empty after the stack trace is printed.
            if (detail.endDate != null) {
                try {
                    endDateView.setText(DateUtils.formatDate(detail.endDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (coverage instanceof CoverageInfo.CoverageTerm) {
            CoverageInfo.CoverageTerm term = (CoverageInfo.CoverageTerm) coverage;
            descriptionView.setText(term.coverageType);
            coverageLengthView.setText(term.coverageLength);
            if (term.endDate != null) {
                try {
                    endDateView.setText(DateUtils.formatDate(term.endDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        wrapper.addView(row);
    }

    /**
     * The talkback strings are set as content descriptions so screen readers announce them instead
     * of the visible text. The click listener is attached to the whole header container, so a tap
     * anywhere on the header toggles the section.
     */
    private void bindSectionHeader(LinearLayout sectionHeader, String header, String headerTalkBack, String description, String descriptionTalkBack, View.OnClickListener listener) {
        TextView headerLabel = sectionHeader.findViewById(ViewIds.sectionHeaderTitle);
        headerLabel.setTypeface(FontLoader.getRegularFont(context));
        headerLabel.setText(header);
        headerLabel.setContentDescription(headerTalkBack);

        TextView descLabel = sectionHeader.findViewById(ViewIds.sectionHeaderDescription);
        descLabel.setTypeface(FontLoader.getRegularFont(context));
        descLabel.setText(description);
        descLabel.setContentDescription(descriptionTalkBack);

        sectionHeader.setOnClickListener(listener);
    }

    /**
     * Adds one header row and then a row for each standard coverage item whose owner equals the
     * given string, in list order, with alternating backgrounds.
     */
    private void bindSection(LinearLayout sectionContent, LayoutInflater inflater, String owner) {
        int backgroundColor = Utility.getColorCompat(context, ColorIds.surface);
        int alternateBackgroundColor = Utility.getColorCompat(context, ColorIds.alternateBackground);

        addRow(sectionContent, inflater, null, backgroundColor);

        // Example: for standard owners [Original, ALL, Original, Original] and owner "Original",
        // items 0, 2 and 3 get sectionRow 0, 1 and 2, so their backgrounds are surface, alternate
        // and surface. The header row above them also uses surface.
        int sectionRow = 0;
        for (int i = 0; i < warranty.data.coverage.standard.size(); i++) {
            // equals is called on the item's owner, so every standard item must have a non-null
            // originalEquipmentOwner.
            String originalEquipmentOwner = warranty.data.coverage.standard.get(i).originalEquipmentOwner;
            // Stripes follow the row's position within this section, so items of other owner
            // groups do not affect the alternation.
            if (originalEquipmentOwner.equals(owner)) {
                int rowBackgroundColor = sectionRow++ % 2 == 0 ? backgroundColor : alternateBackgroundColor;
                addRow(sectionContent, inflater, warranty.data.coverage.standard.get(i), rowBackgroundColor);
            }
        }
    }

    /**
     * Starts the claims screen on its forms tab and passes a WarrantyData built from the current
     * warranty, so the form opens prefilled.
     */
    private View.OnClickListener openClaimsForms = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WarrantyData warrantyData = buildWarrantyData();
            Intent intent = ServiceLocator.get(AppNavigator.class).claimsFragmentIntent(context);
            intent.putExtra("currentFragment", "claimsTabForms");
            intent.putExtra("warrantyData", warrantyData);
            context.startActivity(intent);
        }
    };

    /**
     * Starts the same claims screen as the forms button but on its settings tab, and passes no
     * warranty data.
     */
    private View.OnClickListener openClaimsSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = ServiceLocator.get(AppNavigator.class).claimsFragmentIntent(context);
            intent.putExtra("currentFragment", "claimsSetting");
            context.startActivity(intent);
        }
    };

    // Each toggle collapses its section to 1px, remembering the height, or expands it back.
    private View.OnClickListener toggleOriginalSection = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // v is the header container the listener was attached to in bindSectionHeader, so the
            // lookup finds the toggle button inside this section's own header.
            ImageButton toggleImage = (ImageButton) v.findViewById(ViewIds.sectionToggleButton);
            int animateHeight = 1;

            // A height of 0 or 1 counts as collapsed. Example: a 480px section saves 480 and
            // animates to 1 on the first click; on the second click it sees 1 and animates back to
            // 480.
            if (originalSection.getHeight() <= 1) {
                animateHeight = originalSectionHeight;
                toggleImage.setImageResource(DrawableIds.expandedIcon);
            } else {
                originalSectionHeight = originalSection.getHeight();
                toggleImage.setImageResource(DrawableIds.collapsedIcon);
            }

            Utility.animateHeight(originalSection, animateHeight);
        }
    };

    /**
     * Same collapse logic as the original-owner section, applied to the subsequent-owner section
     * and its own saved height.
     */
    private View.OnClickListener toggleSubsequentSection = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton toggleImage = (ImageButton) v.findViewById(ViewIds.sectionToggleButton);
            int animateHeight = 1;

            if (subsequentSection.getHeight() <= 1) {
                animateHeight = subsequentSectionHeight;
                toggleImage.setImageResource(DrawableIds.expandedIcon);
            } else {
                subsequentSectionHeight = subsequentSection.getHeight();
                toggleImage.setImageResource(DrawableIds.collapsedIcon);
            }

            Utility.animateHeight(subsequentSection, animateHeight);
        }
    };

    /**
     * Same collapse logic, applied to the single-row coverage details section built from the first
     * cma entry.
     */
    private View.OnClickListener toggleDetailsSection = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton toggleImage = (ImageButton) v.findViewById(ViewIds.sectionToggleButton);
            int animateHeight = 1;
            if (detailsSection.getHeight() <= 1) {
                animateHeight = detailsSectionHeight;
                toggleImage.setImageResource(DrawableIds.expandedIcon);
            } else {
                detailsSectionHeight = detailsSection.getHeight();
                toggleImage.setImageResource(DrawableIds.collapsedIcon);
            }
            Utility.animateHeight(detailsSection, animateHeight);
        }
    };


    /**
     * Same collapse logic, applied to the section for coverage that applies to all owners.
     */
    private View.OnClickListener toggleAllSection = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton toggleImage = (ImageButton) v.findViewById(ViewIds.sectionToggleButton);
            int animateHeight = 1;
            if (allSection.getHeight() <= 1) {
                animateHeight = allSectionHeight;
                toggleImage.setImageResource(DrawableIds.expandedIcon);
            } else {
                allSectionHeight = allSection.getHeight();
                toggleImage.setImageResource(DrawableIds.collapsedIcon);
            }
            Utility.animateHeight(allSection, animateHeight);
        }
    };

    /**
     * Holder for the detail-block views found in bindAddressSection. Only the fields for rows that
     * are shown get assigned; the others stay null. As an inner class it needs an outer instance
     * to be created.
     */
    public class DetailViews {
       public TextView title;
        public TextView discreteModelNumLabel;
        public TextView discreteModelNum;
        public TextView policyCodeLabel;
        public TextView policyCode;
        public TextView coverageTermsLabel;
        public TextView coverageTerms;
        public TextView shippedDateLabel;
        public TextView shippedDate;
        public TextView markedAsLabel;
        public TextView markedAs;
        public TextView replacementOfModelNumLabel;
        public TextView replacementOfModelNum;
        public TextView replacementOfSerialNumLabel;
        public TextView replacementOfSerialNum;
    }

    /**
     * Holder for the claims card views, created fresh by each bindClaimsCard call and not kept
     * after it returns.
     */
    public class ClaimViews {
        private TextView serialNumber;
        private TextView modelNumber;
        private TextView modelDetails;
        private LinearLayout claimsContainer;
        private Button claimsButton;
    }

    /**
     * Holder for the owner and product views, created fresh by each bindProductInfo call and not
     * kept after it returns.
     */
    public class ProductViews {
        private TextView openClaimsLink;
        private TextView name;
        private TextView installAddress;
        private TextView installDate;
        private TextView registerDate;
        private TextView transferDate;
        private TextView transferDateLabel;
        private TextView modelNumber;
        private TextView serialNumber;
        private TextView brand;
        private TextView policyCode;
    }

    /**
     * Binds the owner name, install address and dates and the claims settings link, then the
     * status and alert banners. The model number, serial number, brand and policy code views are
     * only given a typeface here; their text is not set by this method.
     */
    public void bindProductInfo(View view) {
        ProductViews productViews = new ProductViews();

        productViews.openClaimsLink = view.findViewById(ViewIds.claimsSettingsLink);
        productViews.openClaimsLink.setTypeface(FontLoader.getRegularFont(context));
        productViews.openClaimsLink.setOnClickListener(openClaimsSettings);

        // The settings link shows only when claims are enabled and not loading, the owner is the
        // current user, and the owner has a non-empty last name. Because of short-circuiting, the
        // owner is checked only after the first two conditions pass.
        boolean hasClaims = policy.isClaimsEnabled() && !policy.isClaimsLoading() && warranty.data.owner.currentUser && warranty.data.owner.getLastName().length() > 0 ? true : false;
        view.findViewById(ViewIds.claimsSettingsContainer).setVisibility(hasClaims ? View.VISIBLE : View.GONE);

        productViews.modelNumber = view.findViewById(ViewIds.productModelNumber);
        productViews.modelNumber.setTypeface(FontLoader.getRegularFont(context));

        productViews.name = view.findViewById(ViewIds.ownerName);
        productViews.name.setTypeface(FontLoader.getRegularFont(context));
        // Builds "first last" with a single space; an empty first name leaves a leading space.
        String name = String.format("%1$s %2$s", warranty.data.owner.getFirstName(),  warranty.data.owner.getLastName());
        productViews.name.setText(name);

        productViews.serialNumber = view.findViewById(ViewIds.productSerialNumber);
        productViews.serialNumber.setTypeface(FontLoader.getRegularFont(context));

        productViews.installAddress = view.findViewById(ViewIds.installAddress);
        productViews.installAddress.setTypeface(FontLoader.getRegularFont(context));

        WarrantyData2 warrantyData2 = warranty.data;
        // The null check is on installAddress, while the text shown is formatted from
        // installAddressObject.
        productViews.installAddress.setText(warrantyData2.installAddress == null ? "N/A" : Utility.formatAddress(warrantyData2.installAddressObject));


       productViews.brand = view.findViewById(ViewIds.productBrand);
        productViews.brand.setTypeface(FontLoader.getRegularFont(context));

        productViews.installDate = view.findViewById(ViewIds.installDate);
        productViews.installDate.setTypeface(FontLoader.getRegularFont(context));

        // The not-available string from resources fills missing install and register dates, and
        // the hidden transfer date.
        String defaultValue = context.getString(StringIds.notAvailable);
        // A null install date shows the default text; a date that fails to parse leaves the view's
        // layout text after printing the stack trace.
        if (warrantyData2.installDate != null) {
            try {
                productViews.installDate.setText(DateUtils.formatDate(warrantyData2.installDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            productViews.installDate.setText(defaultValue);
        }

        productViews.policyCode = view.findViewById(ViewIds.productPolicyCode);
        productViews.policyCode.setTypeface(FontLoader.getRegularFont(context));

        productViews.registerDate = view.findViewById(ViewIds.registerDate);
        productViews.registerDate.setTypeface(FontLoader.getRegularFont(context));

        // The getter's result is trimmed, so it must be non-null; a blank or whitespace-only value
        // shows the default text, while the raw registerDate field is what gets formatted.
        if (!warrantyData2.getRegisterDate().trim().isEmpty()) {
            try {
                productViews.registerDate.setText(DateUtils.formatDate(warrantyData2.registerDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            productViews.registerDate.setText(defaultValue);
        }

        productViews.transferDateLabel = view.findViewById(ViewIds.transferDateLabel);
        productViews.transferDateLabel.setTypeface(FontLoader.getRegularFont(context));

        productViews.transferDate = view.findViewById(ViewIds.transferDate);
        productViews.transferDate.setTypeface(FontLoader.getRegularFont(context));

        // The transfer row is made visible only after the date parses. On a parse failure the
        // label and value keep whatever visibility the layout gives them.
        if (warrantyData2.transferDate != null) {
            try {
                productViews.transferDate.setText(DateUtils.formatDate((String) warrantyData2.transferDate));
                productViews.transferDateLabel.setVisibility(View.VISIBLE);
                productViews.transferDate.setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            productViews.transferDateLabel.setVisibility(View.GONE);
            productViews.transferDate.setVisibility(View.GONE);
            // The default text is set even though both views were just hidden, so the value is
            // only seen if something later shows them again.
            productViews.transferDate.setText(defaultValue);
        }

        // Banners are bound last, so calling this method also sets up the status and alert
        // banners.
        bindStatusBanner(view);
    }

    /**
     * Binds the serial, model and model-detail lines of the claims card and shows the card and its
     * button only when claims are enabled.
     */
    public void bindClaimsCard(View view) {
        ClaimViews claimViews = new ClaimViews();

        claimViews.serialNumber = view.findViewById(ViewIds.claimsSerialNumber);
        claimViews.serialNumber.setTypeface(FontLoader.getRegularFont(context));
        // In "%1s %2s" the digits are minimum widths, not argument indexes, so the label and value
        // are used in order; a value shorter than two characters is left-padded to two.
        claimViews.serialNumber.setText(String.format("%1s %2s", context.getResources().getString(StringIds.serialNumberLabel), warranty.data.getSerialNum()));

        claimViews.modelNumber = view.findViewById(ViewIds.claimsModelNumber);
        claimViews.modelNumber.setTypeface(FontLoader.getRegularFont(context));
        claimViews.modelNumber.setText(String.format("%1s %2s", context.getResources().getString(StringIds.modelNumberLabel), warranty.data.getResolvedModelNum()));

        claimViews.modelDetails = view.findViewById(ViewIds.claimsModelDetails);
        claimViews.modelDetails.setTypeface(FontLoader.getRegularFont(context));
        claimViews.modelDetails.setText(warranty.data.getModelDetails());

        claimViews.claimsContainer = view.findViewById(ViewIds.claimsContainer);
        // Unlike the settings link, the card and button depend only on isClaimsEnabled, not on
        // loading state or ownership.
        claimViews.claimsContainer.setVisibility(policy.isClaimsEnabled() ? View.VISIBLE : View.GONE);

        claimViews.claimsButton = view.findViewById(ViewIds.claimsButton);
        claimViews.claimsButton.setVisibility(policy.isClaimsEnabled() ? View.VISIBLE : View.GONE);
        claimViews.claimsButton.setTypeface(FontLoader.getRegularFont(context));
        claimViews.claimsButton.setOnClickListener(openClaimsForms);
    }

    /**
     * Suppresses Android lint's CutPasteId check, which flags repeated findViewById patterns that
     * look copy-pasted.
     */
    @SuppressLint("CutPasteId")
    public void bindAddressSection(View view) {
       DetailViews detailViews = new DetailViews();

        boolean showSection = false;

        // Example: a getter value of "  " trims to empty, so this row is hidden and does not count
        // toward showing the header.
        if (!warranty.data.getDiscreteModelNum().trim().isEmpty()) {
            detailViews.discreteModelNumLabel = view.findViewById(ViewIds.discreteModelNumLabel);
            detailViews.discreteModelNumLabel.setTypeface(FontLoader.getRegularFont(context));

            detailViews.discreteModelNum = view.findViewById(ViewIds.discreteModelNumValue);
            detailViews.discreteModelNum.setTypeface(FontLoader.getRegularFont(context));
            detailViews.discreteModelNum.setText(warranty.data.discreteModelNum);

            showSection = true;
        } else {
            view.findViewById(ViewIds.discreteModelNumRow).setVisibility(View.GONE);
        }

        if (!warranty.data.getPolicyCode().trim().isEmpty()) {
            detailViews.policyCodeLabel = view.findViewById(ViewIds.policyCodeLabel);
            detailViews.policyCodeLabel.setTypeface(FontLoader.getRegularFont(context));

            detailViews.policyCode = view.findViewById(ViewIds.policyCodeValue);
            detailViews.policyCode.setTypeface(FontLoader.getRegularFont(context));
            detailViews.policyCode.setText(warranty.data.policyCode);

            showSection = true;
        } else {
            view.findViewById(ViewIds.policyCodeRow).setVisibility(View.GONE);
        }

        if (!warranty.data.getCoverageTerms().trim().isEmpty()) {
            detailViews.coverageTermsLabel = view.findViewById(ViewIds.coverageTermsLabel);
            detailViews.coverageTermsLabel.setTypeface(FontLoader.getRegularFont(context));

            detailViews.coverageTerms = view.findViewById(ViewIds.coverageTermsValue);
            detailViews.coverageTerms.setText(warranty.data.coverageTerms);

            showSection = true;
        } else {
            view.findViewById(ViewIds.coverageTermsRow).setVisibility(View.GONE);
        }

        if (!warranty.data.getMarkedAs().trim().isEmpty()) {
            detailViews.markedAsLabel = view.findViewById(ViewIds.markedAsLabel);
            detailViews.markedAsLabel.setTypeface(FontLoader.getRegularFont(context));

            detailViews.markedAs = view.findViewById(ViewIds.markedAsValue);
            detailViews.markedAs.setTypeface(FontLoader.getRegularFont(context));
            detailViews.markedAs.setText(warranty.data.markedAs);

            showSection = true;
        } else {
            view.findViewById(ViewIds.markedAsRow).setVisibility(View.GONE);
        }

        // The shipped-date row counts as shown even when parsing fails; the value then keeps its
        // layout text after the stack trace is printed.
        if (!warranty.data.getShippedDate().trim().isEmpty()) {
            detailViews.shippedDateLabel = view.findViewById(ViewIds.shippedDateLabel);
            detailViews.shippedDateLabel.setTypeface(FontLoader.getRegularFont(context));

            detailViews.shippedDate = view.findViewById(ViewIds.shippedDateValue);
            detailViews.shippedDate.setTypeface(FontLoader.getRegularFont(context));

            try {
                detailViews.shippedDate.setText(DateUtils.formatDate(warranty.data.shippedDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            showSection = true;
        } else {
            view.findViewById(ViewIds.shippedDateRow).setVisibility(View.GONE);
        }

        if (!warranty.data.getReplacementOfModelNum().trim().isEmpty()) {
            detailViews.replacementOfModelNumLabel = view.findViewById(ViewIds.replacementModelNumLabel);
            detailViews.replacementOfModelNumLabel.setTypeface(FontLoader.getRegularFont(context));

            detailViews.replacementOfModelNum = view.findViewById(ViewIds.replacementModelNumValue);
            detailViews.replacementOfModelNum.setTypeface(FontLoader.getRegularFont(context));
            detailViews.replacementOfModelNum.setText(warranty.data.replacementOfModelNum);

            showSection = true;
        } else {
            view.findViewById(ViewIds.replacementModelNumRow).setVisibility(View.GONE);
        }

        if (!warranty.data.getReplacementOfSerialNum().trim().isEmpty()) {
            detailViews.replacementOfSerialNumLabel = view.findViewById(ViewIds.replacementSerialNumLabel);
            detailViews.replacementOfSerialNumLabel.setTypeface(FontLoader.getRegularFont(context));

            detailViews.replacementOfSerialNum = view.findViewById(ViewIds.replacementSerialNumValue);
            detailViews.replacementOfSerialNum.setTypeface(FontLoader.getRegularFont(context));
            detailViews.replacementOfSerialNum.setText(warranty.data.replacementOfSerialNum);

            showSection = true;
        } else {
            view.findViewById(ViewIds.replacementSerialNumRow).setVisibility(View.GONE);
        }

        // Only the title's typeface is set; its text comes from the layout.
        if (showSection) {
            showHeader(view);
            detailViews.title = view.findViewById(ViewIds.detailsTitle);
            detailViews.title.setTypeface(FontLoader.getRegularFont(context));
        }
    }

    /**
     * Shows the original, subsequent and all-owner coverage sections for the owner groups present
     * in the standard list, then a details section from the first cma entry.
     */
    public void bindSections(View view, LayoutInflater inflater) {
        Resources res = context.getResources();
        // These counters act as flags: the count == 0 guards stop each one at 1. Example: owners
        // [ALL, Original, ALL] give all 1, original 1 and subsequent 0, so only the original and
        // all-owner sections appear. Owner strings other than the three checked here never get a
        // section.
        int originalOwerCount = 0;
        int subsequentOwnerCount = 0;
        int allOwnerCount = 0;

        for (int i = 0; i < warranty.data.coverage.standard.size(); i++) {
            // equals is called on each item's owner, so a null originalEquipmentOwner throws here
            // before any section is bound.
            if (warranty.data.coverage.standard.get(i).originalEquipmentOwner.equals("ALL") && allOwnerCount == 0) {
                allOwnerCount++;
            } else if (warranty.data.coverage.standard.get(i).originalEquipmentOwner.equals("Subsequent") && subsequentOwnerCount == 0) {
                subsequentOwnerCount++;
            } else if (warranty.data.coverage.standard.get(i).originalEquipmentOwner.equals("Original") && originalOwerCount == 0) {
                originalOwerCount++;
            }
        }

        if (originalOwerCount > 0) {
            LinearLayout originalContainer = view.findViewById(ViewIds.originalCoverageContainer);
            originalContainer.setVisibility(View.VISIBLE);
            view.findViewById(ViewIds.originalCoverageDivider).setVisibility(View.VISIBLE);
            // Each container has its own child with the shared sectionContent id, so searching
            // within the container picks that section's content layout rather than another
            // section's.
            originalSection = originalContainer.findViewById(ViewIds.sectionContent);

            bindSectionHeader(originalContainer, res.getString(StringIds.originalOwnerTitle), res.getString(StringIds.originalOwnerTitleTalkBack), res.getString(StringIds.originalOwnerDescription), res.getString(StringIds.originalOwnerDescriptionTalkBack), toggleOriginalSection);
            bindSection(originalSection, inflater, "Original");
        }

        if (subsequentOwnerCount > 0) {
            LinearLayout subsequentContainer = view.findViewById(ViewIds.subsequentCoverageContainer);
            subsequentContainer.setVisibility(View.VISIBLE);
            view.findViewById(ViewIds.subsequentCoverageDivider).setVisibility(View.VISIBLE);
            subsequentSection = subsequentContainer.findViewById(ViewIds.sectionContent);

            bindSectionHeader(subsequentContainer, res.getString(StringIds.subsequentOwnerTitle), res.getString(StringIds.subsequentOwnerTitleTalkBack), res.getString(StringIds.subsequentOwnerDescription), res.getString(StringIds.subsequentOwnerDescriptionTalkBack), toggleSubsequentSection);
            bindSection(subsequentSection, inflater, "Subsequent");
        }

        if (allOwnerCount > 0) {
            LinearLayout allContainer = view.findViewById(ViewIds.allCoverageContainer);
            allContainer.setVisibility(View.VISIBLE);
            view.findViewById(ViewIds.allCoverageDivider).setVisibility(View.VISIBLE);
            allSection = allContainer.findViewById(ViewIds.sectionContent);

            bindSectionHeader(allContainer, res.getString(StringIds.allOwnersTitle), res.getString(StringIds.allOwnersTitleTalkBack), res.getString(StringIds.allOwnersDescription), res.getString(StringIds.allOwnersDescriptionTalkBack), toggleAllSection);
            bindSection(allSection, inflater, "ALL");
        }

        // Only the first cma entry is shown, below a header row and on the alternate background;
        // any further entries are not rendered.
        if (warranty.data.coverage.cma.size() > 0) {
            LinearLayout detailContainer = view.findViewById(ViewIds.detailCoverageContainer);
            detailContainer.setVisibility(View.VISIBLE);
            view.findViewById(ViewIds.detailCoverageDivider).setVisibility(View.VISIBLE);
            detailsSection = detailContainer.findViewById(ViewIds.sectionContent);

            bindSectionHeader(detailContainer, res.getString(StringIds.coverageDetailsTitle), res.getString(StringIds.coverageDetailsTitleTalkBack), res.getString(StringIds.coverageDetailsDescription), res.getString(StringIds.coverageDetailsDescriptionTalkBack), toggleDetailsSection);
            addRow(detailsSection, inflater, null, Utility.getColorCompat(context, ColorIds.surface));
            addRow(detailsSection, inflater, warranty.data.coverage.cma.get(0), Utility.getColorCompat(context, ColorIds.alternateBackground));
        }
    }

    /**
     * The bulletin header toggles its content using the same saved-height logic as the coverage
     * sections. The toggle button is found from the screen root passed in, not from the clicked
     * view.
     */
    private View.OnClickListener createToggleListener(final View view) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton toggleImage = (ImageButton) view.findViewById(ViewIds.bulletinToggleButton);
                int animateHeight = 1;
                if (bulletinSection.getHeight() <= 1) {
                    animateHeight = bulletinSectionHeight;
                    toggleImage.setImageResource(DrawableIds.expandedIcon);
                } else {
                    bulletinSectionHeight = bulletinSection.getHeight();
                    toggleImage.setImageResource(DrawableIds.collapsedIcon);
                }
                Utility.animateHeight(bulletinSection, animateHeight);
            }
        };
    }

    /**
     * bulletinSection is assigned first, on every call, so the toggle listener always has a
     * target. The list of bulletins takes priority; the single serviceBulletinInfo is used only
     * when the list is null or empty. Rows are added even when nothing in them binds.
     */
    public void bindBulletins(View view, LayoutInflater inflater) {
        bulletinSection = view.findViewById(ViewIds.bulletinContent);

        // The header must be a ConstraintLayout in the layout, or this cast throws
        // ClassCastException.
        ViewGroup bulletinHeader = (ConstraintLayout) view.findViewById(ViewIds.bulletinHeader);
        TextView bulletinDescLabel = view.findViewById(ViewIds.bulletinTitle);

        bulletinDescLabel.setTypeface(FontLoader.getRegularFont(context));

        boolean showBulletins = false;
        if (warranty.data.serviceBulletins != null && !warranty.data.serviceBulletins.isEmpty()) {
            for (ServiceBulletin serviceBulletin : warranty.data.serviceBulletins) {
                View bulletinRow = inflater.inflate(LayoutIds.bulletinRow, null, false);
                // The header is shown when any bulletin bound a field. Rows are added for every
                // bulletin either way.
                showBulletins |= bindBulletin(bulletinRow, serviceBulletin);
                bulletinSection.addView(bulletinRow);
            }
        } else if (warranty.data.serviceBulletinInfo != null) {
            View bulletinRow = inflater.inflate(LayoutIds.bulletinRow, null, false);
            showBulletins = bindBulletin(bulletinRow, warranty.data.serviceBulletinInfo);
            bulletinSection.addView(bulletinRow);
        }

        // With no bound bulletin fields, the header and divider keep their layout visibility and
        // no toggle listener is attached.
        if (showBulletins) {
            bulletinHeader.setOnClickListener(createToggleListener(view));
            view.findViewById(ViewIds.bulletinHeader).setVisibility(View.VISIBLE);
            view.findViewById(ViewIds.bulletinDivider).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown only when contract info exists and planInfo is non-empty; planInfo itself is read
     * without a null check. Example: three plans set the count label to "3". The title is a
     * literal string, not a resource.
     */
    public void bindContractsEntry(View view) {
        if (warranty.data.serviceContractInfo != null && warranty.data.serviceContractInfo.planInfo.size() > 0) {
            LinearLayout contractsContainer = view.findViewById(ViewIds.serviceContractsEntry);
            contractsContainer.setVisibility(View.VISIBLE);
            contractsContainer.setContentDescription(context.getString(StringIds.serviceContractsTalkBack));

            TextView contractsDescLabel = contractsContainer.findViewById(ViewIds.entryTitle);
            contractsDescLabel.setTypeface(FontLoader.getRegularFont(context));
            contractsDescLabel.setText("Service Contracts");

            TextView contractsCountLabel = contractsContainer.findViewById(ViewIds.entryCount);
            contractsCountLabel.setTypeface(FontLoader.getRegularFont(context));
            contractsCountLabel.setText(String.valueOf(warranty.data.serviceContractInfo.planInfo.size()));

            view.findViewById(ViewIds.serviceContractsDivider).setVisibility(View.VISIBLE);
            contractsContainer.setOnClickListener(serviceContractsClick);
        }
    }

    /**
     * claimHistory is read without a null check, so it must be non-null; an empty history leaves
     * the entry as the layout sets it.
     */
    public void bindHistoryEntry(View view) {

        if (warranty.data.claimHistory.size() > 0) {
            LinearLayout claimsContainer = view.findViewById(ViewIds.serviceHistoryEntry);
            claimsContainer.setVisibility(View.VISIBLE);
            claimsContainer.setContentDescription(context.getString(StringIds.serviceHistoryTalkBack));

            TextView claimsDescLabel = claimsContainer.findViewById(ViewIds.entryTitle);
            claimsDescLabel.setTypeface(FontLoader.getRegularFont(context));
            claimsDescLabel.setText("Service History");

            TextView claimsCountLabel = claimsContainer.findViewById(ViewIds.entryCount);
            claimsCountLabel.setTypeface(FontLoader.getRegularFont(context));
            claimsCountLabel.setText(String.valueOf(warranty.data.claimHistory.size()));

            view.findViewById(ViewIds.serviceHistoryDivider).setVisibility(View.VISIBLE);
            claimsContainer.setOnClickListener(serviceHistoryClick);
        }
    }

    /**
     * The event carries the whole warranty serialized by DateUtils.toJson, the section name and
     * the manufacturer key, so whatever listens to the emitter can open the history screen without
     * other state from this class.
     */
    View.OnClickListener serviceHistoryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> event = new ArrayMap<>();
            event.put("serviceHistory", DateUtils.toJson(warranty));
            event.put("warrantyResultSectionServiceDetail", "Service History");
            event.put("detailManufacturerKey", manufacturerKey);
            emitter.onNext(event);
        }
    };

    View.OnClickListener serviceContractsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> event = new ArrayMap<>();
            // The contracts event reuses the "serviceHistory" key for the serialized warranty and
            // differs from the history event only in its section name and in leaving out the
            // manufacturer key.
            event.put("serviceHistory", DateUtils.toJson(warranty));
            event.put("warrantyResultSectionServiceDetail", "Service Contracts");
            emitter.onNext(event);
        }
    };

    /**
     * Copies serial, model, install address and install date for the claims form. Owner names are
     * copied only when the owner is not the current user; otherwise they keep WarrantyData's
     * defaults. currentUser is unboxed here without a null check.
     */
    public WarrantyData buildWarrantyData() {
        WarrantyData data = new WarrantyData();
        data.serialNumber = warranty.data.getSerialNum();
        data.modelNumber = warranty.data.getModel();
        if (!warranty.data.owner.currentUser) {
            data.firstName = warranty.data.owner.getFirstName();
            data.lastName = warranty.data.owner.getLastName();
        }
        data.installAddress = warranty.data.installAddressObject;
        data.installDate = warranty.data.getInstallDate();
        return data;
    }
}
