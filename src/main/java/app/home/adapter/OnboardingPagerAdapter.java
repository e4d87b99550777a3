/*
 * Supplies the onboarding pager with a fixed list of page fragments built eagerly in the
 * constructor. createPage builds each page from one drawable id and four string ids, and it
 * resolves the strings to text at construction. Which pages exist depends on the device's API
 * level. getCount and getItem only read the list, so it must be filled before the pager asks,
 * which the constructor ensures.
 */
package app.home.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.es.CEdev.coreFragments.componentFragments.OnboardingPageFragment;

import java.util.ArrayList;

import res.DrawableIds;
import res.StringIds;

public class OnboardingPagerAdapter extends FragmentPagerAdapter {
    /**
     * Public and mutable; getCount reports its size at the moment the pager asks.
     */
    public ArrayList<OnboardingPageFragment> pages;
    private Context context;

    public OnboardingPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        // The list must exist before addPages runs, and context must already be set because
        // createPage resolves strings through it.
        pages = new ArrayList<OnboardingPageFragment>();
        addPages();
    }

    private OnboardingPageFragment createPage(@DrawableRes int image, @StringRes int title, @StringRes int information, @StringRes int headerContentDesc, @StringRes int infoContentDesc) {
        // The image goes in as a resource id, while the four strings are resolved now, so the
        // fragment receives ready text under these keys.
        Bundle bundle = new Bundle();
        bundle.putInt("image", image);
        bundle.putString("header", this.context.getResources().getString(title));
        bundle.putString("information", this.context.getResources().getString(information));
        bundle.putString("content_desc_text_header", context.getResources().getString(headerContentDesc));
        bundle.putString("content_desc_text_description", context.getResources().getString(infoContentDesc));
        OnboardingPageFragment output = new OnboardingPageFragment();
        output.setArguments(bundle);
        return output;
    }

    private OnboardingPageFragment createIntroPage() {
        int headerId = StringIds.onboardingIntroHeader;
        int headerDescriptionId = StringIds.onboardingIntroHeaderDescription;
        int informationId = StringIds.onboardingIntroInformation;
        int informationDescriptionId = StringIds.onboardingIntroInformationDescription;
        int imageId = DrawableIds.onboardingIntro;
        return createPage(imageId, headerId, informationId, headerDescriptionId, informationDescriptionId);
    }

    private OnboardingPageFragment createSecondPage() {
        int headerId = StringIds.onboardingSecondHeader;
        int headerDescriptionId = StringIds.onboardingSecondHeaderDescription;
        int informationId = StringIds.onboardingSecondInformation;
        int informationDescriptionId = StringIds.onboardingSecondInformationDescription;
        int imageId = DrawableIds.onboardingSecond;
        return createPage(imageId, headerId, informationId, headerDescriptionId, informationDescriptionId);
    }

    private OnboardingPageFragment createThirdPage() {
        int headerId = StringIds.onboardingThirdHeader;
        int headerDescriptionId = StringIds.onboardingThirdHeaderDescription;
        int informationId = StringIds.onboardingThirdInformation;
        int informationDescriptionId = StringIds.onboardingThirdInformationDescription;
        int imageId = DrawableIds.onboardingThird;
        return createPage(imageId, headerId, informationId, headerDescriptionId, informationDescriptionId);
    }

    /**
     * The order here is the page order. Below Android 6.0 (API 23, VERSION_CODES.M) there are two
     * pages, intro then second; from 6.0 on there are three, intro, third, second. In both
     * branches the second page comes last.
     */
    private void addPages() {
        pages.add(createIntroPage());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pages.add(createSecondPage());
        } else {
            pages.add(createThirdPage());
            pages.add(createSecondPage());
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int index) {
        // Returns the same prebuilt fragment for an index on every call; an index outside 0 to
        // getCount() minus 1 makes ArrayList throw IndexOutOfBoundsException.
        return pages.get(index);
    }
}
