package com.telratra.planalto_cesaredas.activities.fragments;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.adapters.TabItemViewPagerAdapter;

/*
 * Near me: tabs Agenda and Directory, with the location, municipio and refresh
 * handling of NearMeDirectoryViewPagerFragment.
 */
public class NearMeViewPagerFragment extends NearMeDirectoryViewPagerFragment {

    @Override
    protected void addTabs() {
        fragmentAdapter = new TabItemViewPagerAdapter(getChildFragmentManager(), getContext());
        fragmentAdapter.addFragment(NearMeAgendaListFragment.newInstance(), getString(R.string.agenda_string), "e80a");
        fragmentAdapter.addFragment(NearMeDirectoryCategoryListFragment.newInstance("all"), getString(R.string.directory_string), "e80b");

        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(fragmentAdapter.getTabView(i));
        }
    }
}
