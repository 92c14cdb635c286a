/*
 * Builds one OnboardingFragment page per image resource in the given array, so the page count
 * equals the array length and page N shows images[N].
 */
package cl.dorvalix.android.izit.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cl.dorvalix.android.izit.ui.fragment.OnboardingFragment;

public class OnboardingAdapter extends FragmentPagerAdapter {

    private int[] onboardingimages;

    public OnboardingAdapter(FragmentManager fm, int[] images) {
        super(fm);
        this.onboardingimages = images;
    }

    @Override
    public Fragment getItem(int position) {
        return OnboardingFragment.newInstance(onboardingimages[position]);
    }

    @Override
    public int getCount() {
        return onboardingimages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page gets an empty title, so pages carry no title text.
        return "";
    }
}
