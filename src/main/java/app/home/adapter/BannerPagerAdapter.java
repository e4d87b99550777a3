package app.home.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.es.CEdev.coreFragments.componentFragments.BillboardFragment;
import com.es.CEdev.coreFragments.componentFragments.DailyGiveawayComingSoonBillboardFragment;
import com.es.CEdev.coreFragments.componentFragments.DailyGiveawayPrizeBillboardFragment;
import com.es.CEdev.coreFragments.componentFragments.DailyGiveawayStatisticBillboardFragment;
import com.selveno.domain.models.bannerModels.BannerData;

import java.util.List;

import landing.LandingType;
import app.contractor.web.ConnectivityChecker;

/**
 * Pages one billboard fragment per entry in banners. The entry's type string picks the fragment
 * class and the bundle keys that fragment reads.
 */
public class BannerPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    public List<BannerData> banners;
    private LandingType landingType;

    /**
     * @param fm       - Fragment Manager
     * @param landingPageType - The type of landing page in which the banner will be loaded
     */
    public BannerPagerAdapter(Context context, FragmentManager fm, List<BannerData> banners, LandingType landingPageType) {
        super(fm);
        this.context = context;
        this.banners = banners;
        this.landingType = landingPageType;
    }

    @Override
    public Fragment getItem(int position) {

        // Type strings are matched exactly. Any other type, including an unknown one, falls
        // through to the plain BillboardFragment, and a null type throws here.
        if (banners.get(position).type.equals("dg_statistics_card")) {
            //init fragment
            Fragment fragment = new DailyGiveawayStatisticBillboardFragment();

            //billboards have image and uris stored in a bundle
            Bundle bundle = new Bundle();
            // The image is chosen by connectivity at the moment the page is created, so a page
            // made offline keeps that image until the pager recreates it.
            bundle.putString("image", banners.get(position).data.getImageUrl(ConnectivityChecker.isNightMode(context)));
            bundle.putString("uri", "");
            // The statistics fragment reads its data under "dg_statistics_card", while the other
            // two giveaway fragments read "daily_giveaway_data". Each key must match what its
            // fragment reads.
            bundle.putParcelable("dg_statistics_card", banners.get(position).data);

            //add bundle to fragment
            fragment.setArguments(bundle);

            return fragment;
        } else if (banners.get(position).type.equals("dg_coming_soon_card")) {
            //init fragment
            Fragment fragment = new DailyGiveawayComingSoonBillboardFragment();

            //billboards have image and uris stored in a bundle
            Bundle bundle = new Bundle();
            bundle.putString("image", banners.get(position).data.getImageUrl(ConnectivityChecker.isNightMode(context)));
            bundle.putString("uri", "");
            bundle.putParcelable("daily_giveaway_data", banners.get(position).data);

            //add bundle to fragment
            fragment.setArguments(bundle);

            return fragment;
        } else if (banners.get(position).type.equals("dg_prize_card")) {
            //init fragment
            Fragment fragment = new DailyGiveawayPrizeBillboardFragment();

            //billboards have image and uris stored in a bundle
            Bundle bundle = new Bundle();
            bundle.putString("image", banners.get(position).data.getImageUrl(ConnectivityChecker.isNightMode(context)));
            bundle.putString("uri", "");
            bundle.putParcelable("daily_giveaway_data", banners.get(position).data);
            // Only the prize card receives the landing page type.
            bundle.putSerializable("landingPageType", landingType);

            //add bundle to fragment
            fragment.setArguments(bundle);

            return fragment;
        }  else {
            //init fragment
            Fragment fragment = new BillboardFragment();

            //billboards have image and uris stored in a bundle
            Bundle bundle = new Bundle();
            // Plain billboards take the image from the banner itself rather than from its data,
            // and they also carry link, size and browser-target values.
            bundle.putString("image", banners.get(position).getImageUrl(ConnectivityChecker.isNightMode(context)));
            bundle.putString("uri", banners.get(position).uri);
            bundle.putInt("height", banners.get(position).height);
            bundle.putInt("aspectWidth", banners.get(position).aspectWidth);
            bundle.putInt("aspectHeight", banners.get(position).aspectHeight);
            bundle.putBoolean( "isBrowserTargeted", Boolean.TRUE.equals(banners.get(position).isBrowserTargeted));
            //add bundle to fragment
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override
    public int getCount() {
        // The page count follows the public list as it stands, so the pager sees changes to it
        // only after it is told the data changed.
        return banners.size();
    }
}
