/*
 * Hosts two WhisperTabFragment pages (1 and 2) in a ViewPager linked to a TabLayout. When the
 * fragment is hidden or shown, it returns to the first page and passes the change on to each tab
 * fragment held by the adapter. getWhisperTabFragment gives callers the first tab.
 */
package cl.dorvalix.android.izit.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.ui.adapter.WhispersPagerAdapter;

import com.google.android.material.tabs.TabLayout;

public class Whispers extends Fragment {

    private WhispersPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager mViewPager;

    public Whispers() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_whispers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = view.findViewById(R.id.pager);
        tabLayout = view.findViewById(R.id.tabLayout);
    }

    /**
     * Runs after onViewCreated has found the pager and tabs. setupWithViewPager is called before
     * the adapter exists and picks up the adapter set below to create the tabs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tabLayout.setupWithViewPager(mViewPager);

        adapter = new WhispersPagerAdapter(getChildFragmentManager());

        adapter.addFragment(WhisperTabFragment.newInstance(1), getString(R.string.whisper_tabs_1));
        adapter.addFragment(WhisperTabFragment.newInstance(2), getString(R.string.whisper_tabs_2));

        mViewPager.setAdapter(adapter);
    }

    public void setTabsVisibility(int visibility) {
        if(tabLayout != null) {
            tabLayout.setVisibility(visibility);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The adapter is null until onActivityCreated, so an earlier call does nothing.
        if(mViewPager != null && adapter != null && adapter.getCount() > 0){
            mViewPager.setCurrentItem(0);

            // Hiding this fragment does not call onHiddenChanged on its child fragments, so the
            // change is passed on by hand.
            for (int i = 0; i < adapter.getCount(); i++) {
                Fragment fragment = adapter.getItem(i);
                if(fragment instanceof WhisperTabFragment){
                    fragment.onHiddenChanged(hidden);
                }
            }
        }
    }

    /**
     * Returns null before onActivityCreated. Index 0 is the tab created with newInstance(1).
     */
    public WhisperTabFragment getWhisperTabFragment(){
        if(adapter == null){
            return null;
        }
        return (WhisperTabFragment) adapter.getItem(0);
    }
}
