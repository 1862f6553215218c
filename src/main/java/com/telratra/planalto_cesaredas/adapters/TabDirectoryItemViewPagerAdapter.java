/*
 * Pager adapter that serves fragments from three parallel lists filled together by addFragment, so
 * one index selects a fragment, its title and its icon name. getTabView builds a custom tab view
 * for an index from the same lists. Returning POSITION_NONE from getItemPosition makes the pager
 * rebuild every page whenever notifyDataSetChanged is called.
 */
package com.telratra.planalto_cesaredas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

import java.util.ArrayList;

public class TabDirectoryItemViewPagerAdapter extends FragmentStatePagerAdapter {
    //region Class variables
    Context context = null;
    /**
     * These three lists must stay the same length and order. Only addFragment appends to them, one
     * entry each.
     */
    public final ArrayList<Fragment> mFragments = new ArrayList<>();
    public final ArrayList<String> mFragmentTitles = new ArrayList<>();
    public final ArrayList<String> mFragmentIcons = new ArrayList<>();
    //endregion

    public void addFragment(Fragment fragment, String title, String icon) {
        mFragments.add(fragment);
        mFragmentTitles.add(title);
        mFragmentIcons.add(icon);
    }

    public View getTabView(int position)
    {
        // Inflate the custom tab layout with a title and an icon text
        View v = LayoutInflater.from(context).inflate(R.layout.tab_directory_item,null);
        TextView tvName = (TextView) v.findViewById(R.id.tabTitle);
        TextView tvIcon = (TextView) v.findViewById(R.id.tabIcon);
        // The stored icon name is turned into display text by TOMIUtils.getTomiIcon.
        tvIcon.setText(TOMIUtils.getTomiIcon(mFragmentIcons.get(position)));
        // The tab shows the title in upper case, while getPageTitle returns it unchanged.
        tvName.setText(mFragmentTitles.get(position).toUpperCase());
        return v;
    }

    /**
     * Constructor
     */
    public TabDirectoryItemViewPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitles.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so after notifyDataSetChanged the pager
        // recreates all of them instead of reusing the old ones.
        return POSITION_NONE;
    }
}
