package adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dallaria.presentation.coreFragments.pagesForEntitlement.DetailsPageFragment;
import com.dallaria.presentation.coreFragments.pagesForEntitlement.sectionsDetailsFragments.WarrantyServiceSectionDetailFragment;
import com.es.CEdev.R;
import com.selveno.domain.models.documents.SuccessResultsDocuments;

import subjects.Subject2;

/**
 * The three tabs of a warranty result: details, service history and service contracts. Events
 * the details page posts are passed on to the results screen's bus.
 */
public class ResultsPagerAdapter extends FragmentStatePagerAdapter {

    private static final int PAGE_COUNT = 3;

    /** The product's documents, once loaded. */
    public SuccessResultsDocuments documents;
    /** Why the documents could not be loaded, if they could not. */
    public String errorMessage;

    private final Context context;
    private final String resultObject;
    private final String lastName;
    private final String manufacturerKey;
    private final String isInCalifornia;
    private final Subject2<Object> bus;

    public ResultsPagerAdapter(FragmentManager fragmentManager, Context context, String resultObject,
                               String lastName, String manufacturerKey, String isInCalifornia,
                               Subject2<Object> bus) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.resultObject = resultObject;
        this.lastName = lastName;
        this.manufacturerKey = manufacturerKey;
        this.isInCalifornia = isInCalifornia;
        this.bus = bus;
        // A details page restored from saved state skips getItem and builds its view before the
        // pager asks for it, so link it to the bus now, while its view does not exist yet.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof DetailsPageFragment) {
                ((DetailsPageFragment) fragment).callback = bus;
            }
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            DetailsPageFragment details = new DetailsPageFragment();
            details.setArguments(baseArguments());
            // The results bus is an event subject itself, so the page posts straight onto it.
            details.callback = bus;
            return details;
        }
        WarrantyServiceSectionDetailFragment section = new WarrantyServiceSectionDetailFragment();
        Bundle args = baseArguments();
        args.putString("warrantyResultSectionServiceDetail",
                position == 1 ? "Service History" : "Service Contracts");
        section.setArguments(args);
        return section;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.warranty_tab_details);
            case 1:
                return context.getString(R.string.warranty_tab_service_history);
            default:
                return context.getString(R.string.warranty_tab_service_contracts);
        }
    }

    private Bundle baseArguments() {
        Bundle args = new Bundle();
        args.putString("entitlementResultObject", resultObject);
        args.putString("sentLastName", lastName);
        args.putString("detailManufacturerKey", manufacturerKey);
        args.putString("isInCalifornia", isInCalifornia);
        return args;
    }
}
